package com.nordeza.app.bean

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * 问题列表
 *
 */
data class QuestionListBean(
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
    @SerializedName("comment_count")
    val commentCount: Int?,  // 评论条数
    @SerializedName("zan_count")
    val goodCount: Int?,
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
    @SerializedName("picture_num")
    val pictureNum: Int?,
) : Serializable {
}
