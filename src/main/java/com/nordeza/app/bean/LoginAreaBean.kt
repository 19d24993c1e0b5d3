/*
 * Describes an area as a tree, nesting child areas of the same type.
 */
package com.nordeza.app.bean

import com.google.gson.annotations.SerializedName

data class LoginAreaBean(
    @SerializedName("id")
    val areaId: Int?,

    @SerializedName("name")
    val areaName: String?,

    @SerializedName("pinyin")

    val areaPinyin: String?,
    var children: List<LoginAreaBean>? = null,

    var select : Boolean = false,

    var disable : Boolean = false

)
