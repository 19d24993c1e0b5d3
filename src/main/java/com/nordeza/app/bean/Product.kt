/*
 * Holds one product's full detail as Gson maps it from JSON: price, images, text, labels and a
 * collect flag. Serializable allows Java object serialization.
 */
package com.nordeza.app.bean

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Keys such as show_pirce and lable must match the JSON spelling exactly. viewCount is a non-null
 * Int, so a missing key leaves 0. isCollect is an Int flag, not a Boolean.
 */
data class Product(
    @SerializedName("id")
    val id: Int?,
    @SerializedName("name")
    val name: String?,
    @SerializedName("number")
    val number: String?,
    @SerializedName("contact_number")
    val contactNumber: String?,
    @SerializedName("introduction")
    val introduction: String?,
    /**售价*/
    @SerializedName("show_pirce")
    val showPirce: Double?,
    @SerializedName("view_count")
    val viewCount: Int,
    /**分享的图片*/
    @SerializedName("share_img")
    val shareImg: String?,
    @SerializedName("content")
    val content: String?,
    @SerializedName("class_name")
    val className: String?,
    @SerializedName("lable")
    val lable: String?,
    @SerializedName("brand")
    val brand: String?,
    /**banner 图*/
    @SerializedName("banner")
    val banner: String?,

    /**是否收藏*/
    @SerializedName("is_collect")
    val isCollect: Int?

) : Serializable
