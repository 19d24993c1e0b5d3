/*
 * Gson model of one row in a news list, keyed by snake_case JSON names.
 */
package com.nordeza.app.bean

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * viewCount is the only var, so a row's view count can be updated after parsing. The other fields
 * are read-only and nullable.
 */
class NewsListBean(@SerializedName("id") val id: Int?,
                   @SerializedName("title") val title: String?,
                   @SerializedName("img") val img: String?,
                   @SerializedName("introduction") val introduction: String?,
                   @SerializedName("source") val source: String?,
                   @SerializedName("view_count") var viewCount: Int?,
                   @SerializedName("add_time") val addTime: Long?,
                   @SerializedName("is_h5") val isH5: Int?,
                   @SerializedName("url") val url: String?) : Serializable
