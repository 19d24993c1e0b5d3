/*
 * Filter option read from a JSON id and name, plus a selected flag that starts false.
 */
package com.nordeza.app.bean

import com.google.gson.annotations.SerializedName

data class FilterBean(
    @SerializedName("id") var id: Int = -1,
    @SerializedName("name") var name: String = "",
    var selected: Boolean = false
)
