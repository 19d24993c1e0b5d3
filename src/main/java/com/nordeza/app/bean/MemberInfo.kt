/*
 * Holds member level, avatar and name details that Gson maps from snake_case JSON keys onto
 * nullable properties.
 */
package com.nordeza.app.bean

import com.google.gson.annotations.SerializedName

/**
 * memberMobile and memberTruename are typed Any?, so they hold whatever JSON type arrives and
 * callers must check that type before use.
 */
data class MemberInfo(
    @SerializedName("level_icon")
    val levelIcon: String?, // 会员等级图标
    @SerializedName("level_name")
    val levelName: String?, // 会员等级
    @SerializedName("member_auth_state")
    val memberAuthState: Int?, // 认证标志
    @SerializedName("member_avatar")
    val memberAvatar: String?, // 头像
    @SerializedName("member_id")
    val memberId: Int?, // 会员id
    @SerializedName("member_mobile")
    val memberMobile: Any?, // 会员手机
    @SerializedName("member_name")
    val memberName: String?, // 会员名
    @SerializedName("member_nickname")
    val memberNickname: String?, // 会员昵称
    @SerializedName("member_truename")
    val memberTruename: Any? // 会员真实姓名
)
