package com.nordeza.app.util

import android.content.Context
import android.util.AttributeSet

/**
 * The app's round avatar view, drawn by de.hdodenhof's CircleImageView.
 */
class CircleImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    de.hdodenhof.circleimageview.CircleImageView(context, attrs)
