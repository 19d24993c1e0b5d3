package com.nordeza.app.bean

import com.google.gson.annotations.SerializedName

/**
 * 清理缓存首页
 */
data class HistoryCountBean(
    @SerializedName("num") val num: Int?,
    @SerializedName("type") val type: Int?
)
