package com.nordeza.app.bean

import com.google.gson.annotations.SerializedName

/**
 * 邀请好友
 * people_count 总人数
 * all_count 总金额
 * user 用户集合
 */
data class InvitePeopleBean(
    @SerializedName("user") val user: List<PeopleUser>?,
    @SerializedName("yq_code") val yqCode: String?,
    @SerializedName("all_count") val allCount: String?,
    @SerializedName("people_count") val peopleCount: Int?
)
