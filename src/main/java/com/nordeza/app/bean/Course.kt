/*
 * Carries one course entry parsed by Gson. Because @SerializedName fixes each wire key, the Kotlin
 * properties can be renamed without changing parsing. Absent keys leave null.
 */
package com.nordeza.app.bean

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * This is a plain class rather than a data class, so equality is by reference. It declares no
 * serialVersionUID, so changing its fields changes the computed one and breaks reading instances
 * serialized earlier.
 */
class Course(
        @SerializedName("id")
        val id: Int?,
        @SerializedName("title")
        val title: String?,
        @SerializedName("fj")
        val fj: String?,
        @SerializedName("view_count")
        val viewCount: Int?,
        @SerializedName("add_time")
        val addTime: Long?,
        @SerializedName("introduction")
        val introduction: String?,
        @SerializedName("content")
        val content: String?,
        @SerializedName("img")
        val img: String?,
        @SerializedName("video")
        val video: String?,
        @SerializedName("is_h5")
        val isH5: Int?,
        @SerializedName("url")
        val url: String?,
        @SerializedName("is_collect")
        val isCollect: Int?,
        @SerializedName("class_name")
        val className: String?,
        @SerializedName("share_img")
        val shareImg : String?
): Serializable
