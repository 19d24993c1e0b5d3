/*
 * Retrofit response converter for a wrapped JSON reply. It reads the body as text and parses it as
 * PwdBaseBean. When error is 0, it Base64-decodes and AES-decrypts the info field into the real
 * JSON, checks that JSON for a server error, and then has the TypeAdapter turn it into T.
 * Otherwise it parses the raw body.
 */
package com.nordeza.app.util

import com.blankj.utilcode.util.EncryptUtils
import com.google.gson.Gson
import com.google.gson.TypeAdapter
import com.nordeza.app.bean.PwdBaseBean
import com.nordeza.app.http.BaseBean
import com.nordeza.app.http.ResultException
import okhttp3.ResponseBody
import retrofit2.Converter
import java.io.IOException

class GsonResponseBodyConverter<T>(private val gson: Gson, private val adapter: TypeAdapter<T>) :
    Converter<ResponseBody, T> {
    @Throws(IOException::class)
    override fun convert(value: ResponseBody): T {
        // string() consumes the body, so it is read once here and the text is reused for every
        // parse below.
        val http = value.string()
        val result = Gson().fromJson(http, PwdBaseBean::class.java)
        if (result.error == 0) {
            try {
                val decode = Base64Util.decode("${result.info}")
                val key = "YOUR_AES_KEY"
                val ivs = ""
                val dec = EncryptUtils.decryptBase64AES(decode, key.toByteArray(), "AES/ECB/PKCS5Padding", ivs.toByteArray())
                val json = String(dec)
                val baseResult = Gson().fromJson(json, BaseBean::class.java)
                if (baseResult.error > 0)
                    // A positive error becomes a ResultException whose message is info, or result
                    // when info is null.
                    throw ResultException(
                        baseResult.error,
                        if (baseResult.info == null) "${baseResult.result}" else "${baseResult.info}"
                    )
                return adapter.fromJson(json)
            } catch (e: RuntimeException) {
                e.printStackTrace()
                return adapter.fromJson(http)
            }
        }
        return adapter.fromJson(http)
    }
}
