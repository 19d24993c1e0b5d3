/*
 * Makes an image view that keeps its parent from taking over a gesture in progress, then leaves
 * all other touch handling to ImageView.
 */
package com.nordeza.app.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.ImageView

class TestImageView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ImageView(context, attrs, defStyleAttr) {

    override fun onTouchEvent(event: MotionEvent): Boolean {

        val action = event.actionMasked

        // Keeps the parent from intercepting touches while this view is being dragged
        when (action) {
            MotionEvent.ACTION_DOWN -> {
                // Claiming the gesture on down stops the parent from starting its own scroll, and
                // each move renews that claim.
                parent.requestDisallowInterceptTouchEvent(true)
            }

            MotionEvent.ACTION_MOVE -> {
                parent.requestDisallowInterceptTouchEvent(true)
            }

            MotionEvent.ACTION_UP -> {
                // Releasing the claim on up lets the parent intercept the next gesture again.
                parent.requestDisallowInterceptTouchEvent(false)
            }
        }

        return super.onTouchEvent(event)
    }

}
