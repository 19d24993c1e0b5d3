/*
 * Serializable record of a person's approval state, identity photos, birthday, sex, unit and years
 * of work, mapped to snake_case JSON keys.
 */
package com.nordeza.app.bean

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * The annotations target backing fields because Gson reads and writes fields, and every property
 * is nullable so a missing JSON key leaves it null.
 */
data class ExpertDetailBean(

	@field:SerializedName("id")
	val id: Int?,

	@field:SerializedName("sure_time")
	val sureTime: Long?,

	@field:SerializedName("approval_status")
	val approvalStatus: Int?,

	@field:SerializedName("reason")
	val reason: String?,

	@field:SerializedName("add_time")
	val addTime: Long?,

	@field:SerializedName("approval_time")
	val approvalTime: Long?,

	@field:SerializedName("real_name")
	val realName: String?,

	@field:SerializedName("birthday")
	val birthday: Long?,

	@field:SerializedName("id_front")
	val idFront: String?,

	@field:SerializedName("id_back")
	val idBack: String?,

	@field:SerializedName("firefighter_photo")
	val firefighterPhoto: String?,

	@field:SerializedName("sex")
	val sex: Int?,

	@field:SerializedName("unit")
	val unit: String?,

	@field:SerializedName("word_year")
	val wordYear: Int?
):Serializable
