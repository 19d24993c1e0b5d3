/*
 * Models one answer decoded by Gson, with each property bound to its JSON key through
 * @SerializedName. It bundles the answer's text and media, author details, counters and integer
 * flags, and is Serializable for Java serialization.
 */
package com.nordeza.app.bean

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * isAnonymity, isAdoption and isZan arrive as nullable Int rather than Boolean, so callers must
 * compare numbers and handle null themselves. userJf and appJf decode as Double.
 */
data class Answer(
        @SerializedName("id")
        val id: Int?,
        @SerializedName("title")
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
        @SerializedName("nickname")
        val nickname: String?,
        @SerializedName("content")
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
        val zanCount: Int?
         ) : Serializable
