/*
 * Holds one answer comment decoded by Gson, where each SerializedName annotation binds a JSON key
 * to its property.
 */
package com.nordeza.app.bean

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Every property is nullable, so a key missing from the JSON is left null; Serializable lets the
 * record go through Java serialization.
 */
data class AnswerComments(

    @SerializedName("id")
    val id: Int?,
    @SerializedName("count")
    val count: Int?,
    @SerializedName("header")
    val header: String?,
    @SerializedName("video")
    val video: String?,
    @SerializedName("img")
    val img: String?,
    @SerializedName("content")
    val content: String?,
    @SerializedName("zan_count")
    val zanCount: Int?,
    @SerializedName("is_anonymity")
    val isAnonymity: Int?,
    @SerializedName("add_time")
    val addTime: Long?,
    @SerializedName("title")
    val title: String?
):Serializable
