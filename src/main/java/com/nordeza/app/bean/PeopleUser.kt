/*
 * Holds one user record that Gson fills from JSON, with addTime read from the key add_time.
 */
package com.nordeza.app.bean

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Every field is a nullable var, so a missing JSON key leaves null there.
 */
data class PeopleUser(
    @SerializedName("code") var code: Int?,
    @SerializedName("phone") var phone: String?,
    @SerializedName("header") var header: String?,
    @SerializedName("nickname") var nickname: String?,
    @SerializedName("add_time") var addTime: Long?
) : Serializable
