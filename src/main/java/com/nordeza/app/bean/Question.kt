/*
 * Holds one question record as Gson reads it from JSON, with each property bound to its JSON key
 * by SerializedName. Every field is nullable, so a key missing from the response is left null
 * rather than failing the parse.
 */
package com.nordeza.app.bean

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * The flags isZan, isCollect, isAdoption and isAnonymity are Int, not Boolean, so callers must
 * compare them with a number. All fields are val, so zanCount and collectCount do not change when
 * the flags change; a new copy is needed for that.
 */
data class Question(
    @SerializedName("id")
    val id: Int?,
    @SerializedName("title")
    val title: String?,
    @SerializedName("user_jf")
    val userJf: Int?,
    @SerializedName("app_jf")
    val appJf: Int?,
    @SerializedName("header")
    val header: String?,
    @SerializedName("img")
    val img: String?,
    @SerializedName("video")
    val video: String?,
    @SerializedName("answer_count")
    val answerCount: Int?,
    @SerializedName("is_anonymity")
    val isAnonymity: Int?,
    @SerializedName("release_time")
    val releaseTime: Long?,
    @SerializedName("nickname")
    val nickname: String?,
    @SerializedName("content")
    val content: String?,
    @SerializedName("user_id")
    val userId: Int?,
    @SerializedName("is_adoption")
    val isAdoption: Int?,
    @SerializedName("is_collect")
    val isCollect: Int?,
    @SerializedName("is_zan")
    val isZan: Int?,
    @SerializedName("comment_count")
    val commentCount: Int?,
    @SerializedName("zan_count")  //  点赞数
    val zanCount: Int?,
    @SerializedName("collect_count")  //收藏数
    val collectCount: Int?
) : Serializable
