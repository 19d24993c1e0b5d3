/*
 * Builds a single Retrofit client for ApiFunction lazily, the first time getInstence is called,
 * and hands it out through api(). Its OkHttp client uses HttpConfig's timeouts in seconds. Every
 * response body is turned into the requested type by GsonResponseBodyConverter, using a Gson
 * adapter for that type.
 */
package com.nordeza.app.http

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.nordeza.app.util.GsonResponseBodyConverter
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit
import java.lang.reflect.Type
import java.util.concurrent.TimeUnit

class RetrofitFactory private constructor() {

    private val apiFunction: ApiFunction = Retrofit.Builder()
        // The system property nordeza.base_url points the app at another server (a local one
        // in runs and tests); without it the app talks to HttpConfig.BASE_URL.
        .baseUrl(System.getProperty("nordeza.base_url") ?: HttpConfig.BASE_URL)
        .client(
            OkHttpClient.Builder()
                .connectTimeout(HttpConfig.CONNECT_TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(HttpConfig.READ_TIMEOUT, TimeUnit.SECONDS)
                .writeTimeout(HttpConfig.WRITE_TIMEOUT, TimeUnit.SECONDS)
                .build()
        )
        .addConverterFactory(object : Converter.Factory() {
            // This is the only converter factory added, so it serves every response type. A new
            // Gson is made each time Retrofit asks for a converter.
            override fun responseBodyConverter(
                type: Type, annotations: Array<out Annotation>, retrofit: Retrofit
            ): Converter<ResponseBody, *> {
                val gson = Gson()
                return GsonResponseBodyConverter(gson, gson.getAdapter(TypeToken.get(type)))
            }
        })
        .build()
        .create(ApiFunction::class.java)

    fun api(): ApiFunction = apiFunction

    companion object {
        /**
         * by lazy is synchronized by default, so concurrent first calls still build one instance.
         */
        private val instance by lazy { RetrofitFactory() }

        fun getInstence(): RetrofitFactory = instance
    }
}
