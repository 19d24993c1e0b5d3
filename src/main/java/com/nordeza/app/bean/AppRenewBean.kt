/*
 * Maps a JSON object with add_time, url, introduction, is_renew and version keys onto nullable
 * properties, so any missing key reads as null.
 */
package com.nordeza.app.bean

import com.google.gson.annotations.SerializedName

data class AppRenewBean(

        @SerializedName("add_time")
        val addTime: Long?,
        @SerializedName("url")
        val url: String?,
        @SerializedName("introduction")
        val introduction: String?,
        @SerializedName("is_renew")
        val isRenew: Int?,
        @SerializedName("version")
        val version: String?
)
