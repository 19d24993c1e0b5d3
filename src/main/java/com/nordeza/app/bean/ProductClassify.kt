/*
 * Holds one product category read from JSON, plus a select flag kept for local use.
 */
package com.nordeza.app.bean

import com.google.gson.annotations.SerializedName

/**
 * select has no SerializedName, so Gson matches it by field name and it starts false.
 */
data class ProductClassify(
    @SerializedName("id") val id : Int?,
    @SerializedName("class_name") val className : String?,
    @SerializedName("english") val english : String?,
    @SerializedName("img") val img : String?,
    @SerializedName("add_time") val addTime : Long?,
    var select : Boolean = false
)
