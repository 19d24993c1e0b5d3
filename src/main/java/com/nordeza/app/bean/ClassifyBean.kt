/*
 * Pairs a nullable id with a class_name string parsed from JSON.
 */
package com.nordeza.app.bean

import com.google.gson.annotations.SerializedName

data class ClassifyBean(
    @SerializedName("id")
    val id:Int?,
    @SerializedName("class_name")
    val className:String?
)
