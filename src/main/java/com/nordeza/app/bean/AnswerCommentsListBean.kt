/*
 * Holds one comment entry in a list, decoded by Gson, with the poster's nickname and user id, the
 * zan_count and is_zan values, and nested child entries.
 */
package com.nordeza.app.bean

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * The id fields a_id, q_id and pid, plus their user ids, link the comment to related records; with
 * Serializable, a non-empty child list serializes only if CommentsChildBean is Serializable too,
 * otherwise Java serialization throws NotSerializableException.
 */
data class AnswerCommentsListBean(

    @SerializedName("id")
    val id: Int?,
    @SerializedName("count")
    val count: Int?,
    @SerializedName("header")
    val header: String?,
    @SerializedName("img")
    val img: String?,
    @SerializedName("content")
    val content: String?,
    @SerializedName("zan_count")
    val zanCount: Int?,
    @SerializedName("is_anonymity")
    val isAnonymity: Int?,
    @SerializedName("add_time")
    val addTime: Long?,
    @SerializedName("nickname")
    val nickname: String?,
    @SerializedName("user_id")
    val userId: Int?,
    @SerializedName("is_zan")
    val isZan: Int?,
    @SerializedName("child")
    val child: List<CommentsChildBean>?,
    @SerializedName("a_id")
    val aId: Int?,

    @SerializedName("q_id")
    val qId: Int?,
    @SerializedName("pid")
    val pid: Int?,

    @SerializedName("a_user_id")
    val aUserId: Int?,
    @SerializedName("q_user_id")
    val qUserId: Int?,
    @SerializedName("p_user_id")
    val pUserId: Int?
):Serializable
