package com.nordeza.app.bean

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * 浏览历史记录
 */
data class History(
    @SerializedName("v_id") val vId: Int?,
    @SerializedName("c_id") val cId: Int?,
    @SerializedName("pid") val pid: Int?,
    @SerializedName("name") val name: String?,
    @SerializedName("img") val img: String?,
    @SerializedName("introduction") val introduction: String?,
    @SerializedName("lable") val lable: String?,
    @SerializedName("title") val title: String?,
    @SerializedName("content") val content: String?,
    @SerializedName("view_count") val viewCount: Int?,
    @SerializedName("class_name") val className: String?,
    @SerializedName("source") val source: String?,
    @SerializedName("add_time") val addTime: Long?,
    @SerializedName("zan_count") val goodCount: Int?,
    @SerializedName("is_adoption") val isAdoption: Int?,
    @SerializedName("video") val video: String?,
    @SerializedName("answer_count") val answerCount: Int?,
    @SerializedName("release_time") val releaseTime: Long?,
    @SerializedName("app_jf") val appJf: Int?,
    @SerializedName("user_jf") val userJf: Int?,
    @SerializedName("picture_num") val pictureNum: Int?,
    @SerializedName("header") val header: String?,
    @SerializedName("nickname") val nickname: String?,
    @SerializedName("fj") val fj: String?,
    @SerializedName("is_h5") val isH5: Int?,
    @SerializedName("url") val url: String?
): Serializable
