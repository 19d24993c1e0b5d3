/*
 * Holds one answer record parsed from JSON by Gson, where @SerializedName maps snake_case keys
 * onto camelCase properties and unannotated ones match by name; the class is Serializable so a
 * whole answer can pass through Java serialization.
 */
package com.nordeza.app.bean

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Only btnAdoption and qUserId are mutable and have defaults, so callers can set them after
 * parsing.
 */
data class AnswerListBean(

    val id: Int?,
    val title: String?,
    @SerializedName("user_jf")
    val userJf: Double?,
    @SerializedName("app_jf")
    val appJf: Double?,
    @SerializedName("header")
    val header: String?,
    @SerializedName("img")
    val img: String?,
    @SerializedName("video")
    val video: String?,
    @SerializedName("is_anonymity")
    val isAnonymity: Int?,
    @SerializedName("add_time")
    val addTime: Long?,
    val nickname: String?,
    val content: String?,
    @SerializedName("user_id")
    val userId: Int?,
    @SerializedName("is_adoption")
    val isAdoption: Int?,
    @SerializedName("q_id")
    val qId: Int?,
    @SerializedName("picture_num")
    val pictureNum: Int?,
    @SerializedName("comment_count")
    val commentCount: Int?,
    @SerializedName("is_zan")
    val isZan: Int?,
    @SerializedName("zan_count")
    val zanCount: Int?,
    var btnAdoption: Boolean = false,
    var qUserId: Int=0

) : Serializable
