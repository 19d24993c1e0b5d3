/*
 * Flips through the given views every 3 seconds with the platform's slide-in-left and
 * slide-out-right animations. As with any ViewFlipper, flipping begins only after startFlipping or
 * with autoStart set.
 */
package com.nordeza.app.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ViewFlipper

/**
 * A one-line ticker: flips upwards through the views it is given and reports a tap on the one
 * showing.
 */
class UPMarqueeView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ViewFlipper(context, attrs) {

    interface OnItemClickListener {
        fun onItemClick(position: Int, view: View)
    }

    private var onItemClickListener: OnItemClickListener? = null

    init {
        flipInterval = 3000
        inAnimation = AnimationUtils.loadAnimation(context, android.R.anim.slide_in_left)
        outAnimation = AnimationUtils.loadAnimation(context, android.R.anim.slide_out_right)
    }

    fun setViews(views: List<View>) {
        // Clears earlier views first, so each call replaces the whole set.
        removeAllViews()
        views.forEachIndexed { position, view ->
            view.setOnClickListener { onItemClickListener?.onItemClick(position, view) }
            addView(view)
        }
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        onItemClickListener = listener
    }
}
