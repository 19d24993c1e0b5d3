package com.nordeza.app.bean

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * 搜索条数
 *
 */
data class SearchCountBean(
    @SerializedName("productCount")
    var productCount: Int?,
    @SerializedName("questionCount")
    var questionCount: Int?,
    @SerializedName("newsCount")
    var newsCount: Int?,
    @SerializedName("knowCount")
    var knowCount: Int?
) : Serializable {
}
