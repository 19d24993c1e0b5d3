/*
 * Gson model of a notice's detail: its title, add time and content, all nullable.
 */
package com.nordeza.app.bean

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class NoticeDetailBean(@SerializedName("title") val title: String?,
                       @SerializedName("add_time") val addTime: Long?,
                       @SerializedName("content") val content: String?) : Serializable
