/*
 * Lazily created singleton over the private SharedPreferences file "YJJ". It reads and writes
 * values whose type is chosen from the runtime type of the default or value passed in, and it
 * writes asynchronously with apply.
 */
package com.nordeza.app.util

import android.content.Context
import android.content.SharedPreferences
import com.nordeza.app.base.NordeZaApplication

/**
 * SP缓存数据工具类(SharedPreferences 工具类)
 */
class SPUtils private constructor() {

    private var sp: SharedPreferences? = null

    /**
     * One editor, created in init, is shared by every putValue, remove and clear call.
     */
    private var editor: SharedPreferences.Editor? = null

    //将SP保存的文件名
    init {
        // NordeZaApplication.mContext must already be set before the first access to instance.
        sp = NordeZaApplication.mContext.getSharedPreferences("YJJ", Context.MODE_PRIVATE)
        editor = sp?.edit()
        editor?.apply()
    }

    /**
     * 获取数据
     *
     * @param key          key
     * @param defaultValue 默认值
     * @return 然后再根据key获取数据
     */
    fun getValue(key: String, defaultValue: Any): Any? = when (defaultValue) {
        is String -> sp?.getString(key, defaultValue)
        is Int -> sp?.getInt(key, defaultValue)
        is Boolean -> sp?.getBoolean(key, defaultValue)
        is Float -> sp?.getFloat(key, defaultValue)
        is Long -> sp?.getLong(key, defaultValue)
        else -> defaultValue
    }

    /**
     * 保存数据
     *
     * @param key   key
     * @param value 值
     */
    fun putValue(key: String, value: Any) {
        // Values of any other type, for example Double, are silently not stored, though apply
        // still runs.
        when (value) {
            is String -> editor?.putString(key, value)
            is Int -> editor?.putInt(key, value)
            is Boolean -> editor?.putBoolean(key, value)
            is Float -> editor?.putFloat(key, value)
            is Long -> editor?.putLong(key, value)
        }
        // 异步提交
        editor?.apply()
    }

    /**
     * 移除key值对应的value
     */
    fun remove(key: String) {
        // Removal goes through the shared editor and apply, so it is written asynchronously like
        // putValue.
        editor?.remove(key)?.apply()
    }

    /**
     * 查询某个key是否存在
     *
     * @param key key
     * @return true、false
     */
    fun contains(key: String) = sp!!.contains(key)

    /**
     * 清除所有数据
     */
    fun clear() {
        // Every key in "YJJ" is removed, including IS_FIRST_OPEN, which makes ProtocolUtil show
        // its dialog again.
        editor?.clear()?.apply()
    }

    companion object {
        private var spUtils: SPUtils? = null

        /**
         * 获取SP操作类实例
         *
         * @return SPUtils
         */
        fun getInstance(): SPUtils {
                // The outer check avoids taking the lock once the instance exists. The inner check
                // stops two threads that both saw null from each creating one.
                if (spUtils == null) {
                    synchronized(SPUtils::class.java) {
                        if (spUtils == null) spUtils = SPUtils()
                    }
                }
                return spUtils!!
            }
    }
}
