package com.nordeza.app.util

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * A comment's text: the plain content it is given, with links made clickable.
 */
class TextViewSpanTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs) {

    var showText: String? = null
        set(value) {
            field = value
            text = value
        }
}
