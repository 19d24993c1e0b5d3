/*
 * Holds one member's profile and status as parsed by Gson from a JSON response, where each
 * @SerializedName key maps a snake_case JSON name onto a camelCase Kotlin property. Every property
 * is nullable, so a key absent from the JSON leaves that property null rather than failing the
 * parse.
 */
package com.nordeza.app.bean

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Flags such as isReal, isDisable, isLogout and isMute stay as Int codes, not Boolean, so callers
 * compare the numeric values themselves. Implementing Serializable lets the whole object go
 * through Java serialization, which works because every property is a String, Int or Long.
 */
data class MemberIndexBean(
    @SerializedName("id")
    val id: Int?, // 会员id
    @SerializedName("phone")
    val phone: String?, // 手机号
    @SerializedName("header")
    val header: String?, // 头像
    @SerializedName("source")
    val source: Int?, // 注册来源
    @SerializedName("real_name")
    val realName: String?, // 真实姓名
    @SerializedName("sex")
    val sex: Int?, // 性别
    @SerializedName("is_real")
    val isReal: Int?, // 是否被审核
    @SerializedName("province")
    val province: String?,
    @SerializedName("city")
    val city: String?,
    @SerializedName("area")
    val area: String?,
    @SerializedName("address")
    val address: String?, // 详细地址
    @SerializedName("add_time")
    val addTime: Long?, // 添加时间
    @SerializedName("code")
    val code: Int?,
    @SerializedName("parent_id")
    val parentId: Int?, // 推荐人id
    @SerializedName("is_disable")
    val isDisable: Int?, // 是不是被禁用
    @SerializedName("is_logout")
    val isLogout: Int?, // 是不是被注销
    @SerializedName("is_mute")
    val isMute: Int?, // 是不是被禁言
    @SerializedName("nickname")
    val nickname: String?, // 会员昵称
    @SerializedName("invite_code")
    val inviteCode: String?, // 邀请码
    @SerializedName("collect_num")
    val collectNum: Int?, // 我的收藏
    @SerializedName("view_num")
    val viewNum: Int?, // 我的足迹
    @SerializedName("new_answer")
    val newAnswer: Int?, // 回答提问提示
    @SerializedName("new_adoption")
    val newAdoption: Int?, // 回答被采纳提示
    @SerializedName("new_comment")
    val newComment: Int?, // 回答被评价提示
    @SerializedName("band_tax_code")
    val bandTaxCode: String?, // 纳税人识别号
    @SerializedName("role_id")
    val roleId: String?, // 会员角色id
    @SerializedName("band_company")
    val bandCompany: String? // 绑定的公司名称
) : Serializable
