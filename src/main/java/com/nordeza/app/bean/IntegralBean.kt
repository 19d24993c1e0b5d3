package com.nordeza.app.bean

import com.google.gson.annotations.SerializedName

/**
 * 我的积分首页
 */
data class IntegralBean(
    @SerializedName("incomen") val incomen: Double?,
    @SerializedName("disburse") val disburse: Double?
)
