/*
 * Gson-mapped tag pair; only tagValue is mutable, both default empty.
 */
package com.nordeza.app.bean

import com.google.gson.annotations.SerializedName

data class Tag(
    @SerializedName("tag_key")
    val tagKey: String = "",
    @SerializedName("tag_value")
    var tagValue: String = "",
)
