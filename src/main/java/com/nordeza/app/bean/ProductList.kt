/*
 * Holds a shorter product entry read by Gson from JSON: id, name, category, image, introduction,
 * label and view count.
 */
package com.nordeza.app.bean

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * viewCount is a non-null Int, so a missing key gives 0 rather than null.
 */
data class ProductList(
    @SerializedName("id")
    val id: Int?,
    @SerializedName("name")
    val name: String?,
    @SerializedName("class_name")
    val className: String?,
    @SerializedName("img")
    val img: String?,
    @SerializedName("introduction")
    val introduction: String?,

    @SerializedName("lable")
    val lable: String?,
    @SerializedName("view_count")
    val viewCount: Int
) : Serializable
