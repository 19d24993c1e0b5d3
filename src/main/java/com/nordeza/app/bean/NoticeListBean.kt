/*
 * Gson model of one notice in a list with its read flag. Only title is declared non-null.
 */
package com.nordeza.app.bean

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class NoticeListBean(@SerializedName("id") val id: Int?,
                     @SerializedName("title") val title: String,
                     @SerializedName("add_time") val addTime: Long?,
                     @SerializedName("is_read") val isRead: Int?) : Serializable
