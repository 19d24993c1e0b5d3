/*
 * Turns a count into display text, shortening counts of 10000 and above to units of ten thousand
 * with a w suffix.
 */
package com.nordeza.app.util

object ObjectFormatUtils {
    /**
     * 计数格式化
     */
    fun countFormatString(count:Int): String {
        return when {
            count > 10000 -> {
                // For example, 12345 / 10000.0 = 1.2345, which prints as "1.23 w" using the
                // default locale's decimal separator.
                var rate = count / 10000.0
                var format = String.format("%.2f", rate)
                "$format w"
            }
            count == 10000 -> "1w"
            else -> count.toString()
        }
    }
}
