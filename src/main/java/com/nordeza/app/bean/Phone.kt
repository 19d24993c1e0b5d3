/*
 * Wraps one phone string that Gson reads from the JSON key phone.
 */
package com.nordeza.app.bean

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class Phone(
    @SerializedName("phone")
    val phone: String?
) : Serializable
