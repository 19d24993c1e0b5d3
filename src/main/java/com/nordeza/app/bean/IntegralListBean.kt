package com.nordeza.app.bean

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * 我的积分 列表
 */
data class IntegralListBean(
    @SerializedName("id")
    val id: Int?,
    @SerializedName("code")
    val code: Double?,
    @SerializedName("add_time") val addTime: Long?,
    @SerializedName("class_name") val className: String?
): Serializable
