/*
 * Parses a date string with the given SimpleDateFormat pattern and returns Unix time in seconds as
 * a decimal string.
 */
package com.nordeza.app.util

import java.text.SimpleDateFormat
import java.util.Locale

object DateUtil {

    fun getTimestamp(date: String, type: String): String {
        val sdf = SimpleDateFormat(type, Locale.CHINA)
        val parsed = sdf.parse(date)
        // Dividing the milliseconds by 1000 drops the sub-second part.
        return (parsed.time / 1000).toString()
    }
}
