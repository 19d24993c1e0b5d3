/*
 * Carries one supplier's detail record as read through Gson: approval status, reason and times,
 * tax and contact data, ID and licence photo strings, company name, service area and location.
 * Each @SerializedName ties a snake_case JSON key to a camelCase property, so a property can be
 * renamed without changing the key it reads.
 */
package com.nordeza.app.bean

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Location appears twice: province, city and area as Int codes, and pProvince, cCity and aArea as
 * String names. Serializable allows passing the object in an Android Bundle.
 */
data class SupplierDetailBean (
    @SerializedName("id")
    val id: Int?,
    @SerializedName("sure_time")
    val sureTime: Long?,
    @SerializedName("approval_status")
    val approvalStatus: Int?,
    @SerializedName("reason")
    val reason: String?,
    @SerializedName("add_time")
    val addTime: Long?,
    @SerializedName("approval_time")
    val approvalTime: Long?,
    @SerializedName("tax_code")
    val taxCode: String?,
    @SerializedName("real_name")
    val realName: String?,
    @SerializedName("contact_number")
    val contactNumber: String?,
    @SerializedName("service_area_id")
    val serviceAreaId: String?,
    @SerializedName("service_area")
    val serviceArea: String?,
    @SerializedName("id_front")
    val idFront: String?,
    @SerializedName("id_back")
    val idBack: String?,
    @SerializedName("license_photo")
    val licensePhoto: String?,
    @SerializedName("business_photo")
    val businessPhoto: String?,
    @SerializedName("company_name")
    val companyName: String?,
    @SerializedName("p_province")
    val pProvince: String?,
    @SerializedName("c_city")
    val cCity: String?,
    @SerializedName("a_area")
    val aArea: String?,
    @SerializedName("province")
    val province: Int?,
    @SerializedName("city")
    val city: Int?,
    @SerializedName("area")
    val area: Int?,
    @SerializedName("address")
    val address: String?
):Serializable
