/*
 * Holds about-page data parsed from JSON by Gson, each property bound to a snake_case key. All
 * fields are nullable String, so an absent key leaves its property null.
 */
package com.nordeza.app.bean

import com.google.gson.annotations.SerializedName

data class AboutUsBean (
    @SerializedName("logo")
    val logo: String?,
    @SerializedName("app_name")
    val appName: String?,

    @SerializedName("company_name")
    val companyName: String?,

    @SerializedName("phone")
    val phone: String?,

    @SerializedName("address")
    val address: String?,

    @SerializedName("email")
    val email: String?,

    @SerializedName("copyright")
    val copyright: String?,

    @SerializedName("icp")
    val icp: String?,

    @SerializedName("wx_img")
    val wxImg: String?,

    @SerializedName("xcx_img")
    val xcxImg: String?,

    @SerializedName("introduce")
    val introduce: String?,
    @SerializedName("video")
    val video: String?,
    @SerializedName("records")
    val records: String?
)
