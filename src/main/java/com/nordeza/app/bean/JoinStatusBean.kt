/*
 * Holds the join status Gson reads from JSON, with each property bound to its JSON key by
 * SerializedName; Serializable lets the whole object pass through Java serialization.
 */
package com.nordeza.app.bean

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Every property is nullable, so callers must handle null for any key the response leaves out.
 */
data class JoinStatusBean(
    @SerializedName("role_id")
    val roleId: Int?,

    @SerializedName("approval_status")
    val approvalStatus: Int?,

    @SerializedName("reason")
    val reason: String?,
    @SerializedName("sure_time")
    val sureTime: Long?,// sure_time
    @SerializedName("add_time")
    val addTime: Long?,// add_time
    @SerializedName("approval_time")
    val approvalTime: Long?,// approval_time
    @SerializedName("user_name")
    val userName: String?,// user_name
    @SerializedName("password")
    val password: String?,// password
    @SerializedName("url")
    val url: String?,// url
    @SerializedName("status")
    val status: Int?,// status
    @SerializedName("logout_time")
    val logoutTime: Long?

) : Serializable
