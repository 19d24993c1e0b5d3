/*
 * Holds one share record's code, QR image, title, description and URL; every field is nullable
 * except article_pic.
 */
package com.nordeza.app.bean

data class ShareCodeBean(
    val addtime: Int?,
    val id: Int?,
    val invitation_code: String?,//分享码
    val is_deleted: Int?,
    val share_chart: String?,//分享二维码
    val share_code: String?,
    val share_content: String?,//分享描述
    val share_title: String?,//分享标题
    val share_url: String?,//分享地址
    val article_pic: String
)
