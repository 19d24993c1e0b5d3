/*
 * Holds an order-creation response that Gson decodes, each SerializedName pairing a snake_case key
 * with a camelCase property; Serializable permits Java serialization.
 */
package com.nordeza.app.bean

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Being a data class gives it equals, hashCode and copy; every field is nullable, so missing keys
 * stay null.
 */
data class CreateOrderBean(
        @SerializedName("appid") val appid:String?,
        @SerializedName("mch_id") val mchId:String?,
        @SerializedName("nonce_str") val nonceStr:String?,
        @SerializedName("prepay_id") val prepayId:String?,
        @SerializedName("result_code") val resultCode:String?,
        @SerializedName("return_code") val returnCode:String?,
        @SerializedName("return_msg") val returnMsg:String?,
        @SerializedName("sign") val sign:String?,
        @SerializedName("timestamp") val timestamp:Int?,
        @SerializedName("trade_type") val tradeType:String?,
        @SerializedName("content") val content:String?,
        @SerializedName("order_id") val orderId:String?):Serializable{

}
