/*
 * Builds text followed by an inline picture. The appended space is the character the image
 * replaces, so null text gives just the picture.
 */
package com.nordeza.app.util

import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ImageSpan

object TextAndPictureUtil {
    /** The text followed by the picture [resId], drawn inline. */
    fun getText(context: Context, text: String?, resId: Int): CharSequence {
        val span = SpannableString("${text ?: ""} ")
        span.setSpan(ImageSpan(context, resId), span.length - 1, span.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return span
    }
}
