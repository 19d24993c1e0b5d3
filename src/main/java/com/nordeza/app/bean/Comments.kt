/*
 * Describes one comment record that Gson parses from JSON. Each @SerializedName ties a snake_case
 * key to a camelCase property. Every property is nullable, so a key missing from the payload
 * leaves null, and readers must handle null on each field.
 */
package com.nordeza.app.bean

import com.google.gson.annotations.SerializedName

/**
 * As a data class it gets value-based equals, hashCode and copy over all twenty-one properties, so
 * two instances parsed from identical JSON compare equal.
 */
data class Comments(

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
    val title: String?,
    @SerializedName("nickname")
    val nickname: String?,
    @SerializedName("p_name")
    val pName: String?,
    @SerializedName("user_id")
    val userId: Int?,
    @SerializedName("q_id")
    val qId: Int?,
    @SerializedName("a_id")
    val aId: Int?,
    @SerializedName("pid")
    val pid: Int?,
    @SerializedName("is_zan")
    val isZan: Int?,
    @SerializedName("comment_count")
    val commentCount: Int?,
    @SerializedName("a_user_id")
    val aUserId: Int?,
    @SerializedName("q_user_id")
    val qUserId: Int?,
    @SerializedName("p_user_id")
    val pUserId: Int?
)
