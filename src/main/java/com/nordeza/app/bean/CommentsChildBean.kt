/*
 * Holds a comment record that Gson deserializes key by key through @SerializedName. It is marked
 * Serializable, so an instance can be put into a Bundle or Intent extra. Missing keys come back
 * null.
 */
package com.nordeza.app.bean

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Its keys match those of Comments except title and comment_count, which Gson skips if a payload
 * carries them. Serialization works because every field is a String, Int or Long.
 */
data class CommentsChildBean(
        @SerializedName("id")
    val id: Int?,
    @SerializedName("video")
    val video: String?,
    @SerializedName("count")
    val count: Int?,
    @SerializedName("header")
    val header: String?,
    @SerializedName("img")
    val img: String?,
    @SerializedName("content")
    val content: String?,
    @SerializedName("zan_count")
    val zanCount: Int?,
    @SerializedName("add_time")
    val addTime: Long?,
    @SerializedName("nickname")
    val nickname: String?,
    @SerializedName("user_id")
    val userId: Int?,
    @SerializedName("is_anonymity")
    val isAnonymity: Int?,
    @SerializedName("p_name")
    val pName: String?,
    @SerializedName("q_id")
    val qId: Int?,
    @SerializedName("a_id")
    val aId: Int?,
    @SerializedName("pid")
    val pid: Int?,
    @SerializedName("is_zan")
    val isZan: Int?,
    @SerializedName("a_user_id")
    val aUserId: Int?,
    @SerializedName("q_user_id")
    val qUserId: Int?,
    @SerializedName("p_user_id")
    val pUserId: Int?
):Serializable
