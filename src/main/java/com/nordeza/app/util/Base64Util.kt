/*
 * Base64 helpers: encoding writes a single line with no line breaks, and decoding uses the DEFAULT
 * flags.
 */
package com.nordeza.app.util

import android.util.Base64

object Base64Util {
    fun encode(data: ByteArray): String = Base64.encodeToString(data, Base64.NO_WRAP)

    fun decode(data: String): ByteArray = Base64.decode(data, Base64.DEFAULT)
}
