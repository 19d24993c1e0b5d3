/*
 * Gson model of one member message: its add time, text content and an image address, all nullable.
 */
package com.nordeza.app.bean

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class MemberMessageBean(@SerializedName("add_time") val addTime: Long?,
                        @SerializedName("content") val content: String?,
                        @SerializedName("img") val img: String?) : Serializable
