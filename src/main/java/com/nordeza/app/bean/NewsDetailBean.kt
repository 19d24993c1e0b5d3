/*
 * Gson model of a news article's detail, read from snake_case JSON keys. Every field is nullable,
 * so a key missing from the JSON leaves null, and the is_collect and is_h5 flags arrive as Int.
 */
package com.nordeza.app.bean

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class NewsDetailBean(@SerializedName("title") val title: String?,
                     @SerializedName("source") val source: String?,
                     @SerializedName("view_count") val viewCount: Int?,
                     @SerializedName("add_time") val addTime: Long?,
                     @SerializedName("is_collect") val collect: Int?,
                     @SerializedName("video") val video: String?,
                     @SerializedName("content") val content: String?,
                     @SerializedName("introduction") val introduction: String?,
                     @SerializedName("share_img") val shareImg: String?,
                     @SerializedName("img") val img: String?,
                     @SerializedName("is_h5") val isH5: Int?,
                     @SerializedName("url") val url: String?) : Serializable {

    /**
     * Returns the raw is_collect value, which is null when the key is missing.
     */
    fun isCollect(): Int? = collect
}
