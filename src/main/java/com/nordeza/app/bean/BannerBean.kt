/*
 * Maps a JSON object's url, img, title and type keys to nullable properties, null when absent.
 */
package com.nordeza.app.bean

import com.google.gson.annotations.SerializedName

data class BannerBean(

        @SerializedName("url")
        val url: String?,
        @SerializedName("img")
        val img: String?,
        @SerializedName("title")
        val title: String?,
        @SerializedName("type")
        val type: Int?

)
