/*
 * Click helpers for views. onClick and its three aliases wrap setOnClickListener, while
 * onSafeClick and its alias drop taps that come too close together.
 */
package com.nordeza.app.expansion

import android.os.SystemClock
import android.view.View
import android.view.ViewGroup

// 点击事件
fun View.onClick(click: () -> Unit) = setOnClickListener { click() }

fun View.click(click: () -> Unit) = onClick(click)

fun View.setClick(click: () -> Unit) = onClick(click)

fun View.onViewClick(click: () -> Unit) = onClick(click)

/**
 * 防重复点击：a second tap within 500 ms of the last one handled is ignored.
 */
fun View.onSafeClick(click: () -> Unit) {
    var last = 0L
    setOnClickListener {
        val now = SystemClock.elapsedRealtime()
        // For example, taps at 1000 and 1300 ms run the click only once, and a third tap at 1500
        // ms runs it again.
        if (last == 0L || now - last >= 500) {
            last = now
            click()
        }
    }
}

fun View.setOnSafeClick(click: () -> Unit) = onSafeClick(click)

fun View.setTopMargin(margin: Int) {
    val params = layoutParams as ViewGroup.MarginLayoutParams
    params.topMargin = margin
    layoutParams = params
}
