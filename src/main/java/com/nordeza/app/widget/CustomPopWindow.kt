/*
 * Wraps a PopupWindow set up from a builder whose values are read once, in the constructor. The
 * builder also holds the activity whose window is dimmed. showAtLocation lowers that window's
 * alpha when the dark background is on, and any dismissal, by an outside tap or by dissmiss, sets
 * it back to 1.
 */
package com.nordeza.app.widget

import android.app.Activity
import android.view.View
import android.widget.PopupWindow

/**
 * A PopupWindow built in one chain; with the dark background on, the activity's window dims to
 * the given alpha while the popup shows.
 */
class CustomPopWindow private constructor(private val builder: PopupWindowBuilder) {

    /**
     * Width and height stay 0 unless size was called on the builder.
     */
    private val popupWindow = PopupWindow(builder.view, builder.width, builder.height, true).apply {
        isOutsideTouchable = builder.outsideDismiss
        isFocusable = true
        setOnDismissListener { dim(1f) }
    }

    fun showAtLocation(parent: View, gravity: Int, x: Int, y: Int): CustomPopWindow {
        if (builder.backgroundDark) dim(builder.darkAlpha)
        popupWindow.showAtLocation(parent, gravity, x, y)
        return this
    }

    fun dissmiss() = popupWindow.dismiss()

    private fun dim(alpha: Float) {
        val window = builder.activity.window
        // Assigning attributes back is what applies the change; editing the returned object alone
        // does not.
        window.attributes = window.attributes.apply { this.alpha = alpha }
    }

    class PopupWindowBuilder(internal val activity: Activity) {
        internal var view: View? = null
        internal var width = 0
        internal var height = 0
        internal var backgroundDark = false
        /**
         * At 0.7 the activity keeps 70% opacity behind the popup.
         */
        internal var darkAlpha = 0.7f
        internal var outsideDismiss = true

        fun setView(view: View) = apply { this.view = view }

        fun size(width: Int, height: Int) = apply { this.width = width; this.height = height }

        fun enableBackgroundDark(dark: Boolean) = apply { backgroundDark = dark }

        fun setBgDarkAlpha(alpha: Float) = apply { darkAlpha = alpha }

        fun enableOutsideTouchableDissmiss(dismiss: Boolean) = apply { outsideDismiss = dismiss }

        fun create() = CustomPopWindow(this)
    }
}
