/*
 * Uses a ViewDragHelper to drag the row horizontally between 0 and minus the menu's width,
 * shifting the menu by the same amount so the two move together. On release, fling direction and
 * distance choose open or close. open and close animate through smoothSlideViewTo, and
 * computeScroll drives each frame. The listener hears when each slide starts and, once motion
 * settles, whether the row ended closed or open.
 */
package com.nordeza.app.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import androidx.core.view.ViewCompat
import androidx.customview.widget.ViewDragHelper

/**
 * A row that slides left to reveal its menu. The first child is the menu (e.g. a cancel button),
 * laid out right of the second child, the row itself.
 */
class SwipeLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    interface OnSwipeListener {
        fun onStartOpen(swipeLayout: SwipeLayout)
        fun onOpen(swipeLayout: SwipeLayout)
        fun onStartClose(swipeLayout: SwipeLayout)
        fun onClose(swipeLayout: SwipeLayout)
    }

    private var listener: OnSwipeListener? = null
    /**
     * Child order matters: index 0 is the menu and index 1 the row. With fewer than two children
     * these getters fail.
     */
    private val menu: View get() = getChildAt(0)
    private val row: View get() = getChildAt(1)

    private val dragHelper = ViewDragHelper.create(this, object : ViewDragHelper.Callback() {
        // Only the row can be dragged, so touches on the menu are not captured.
        override fun tryCaptureView(child: View, pointerId: Int) = child === row

        override fun getViewHorizontalDragRange(child: View) = menu.width

        // With a 200 px menu, a left of -250 becomes -200 and a left of +30 becomes 0.
        override fun clampViewPositionHorizontal(child: View, left: Int, dx: Int) =
            left.coerceIn(-menu.width, 0)

        override fun onViewCaptured(capturedChild: View, activePointerId: Int) {
            // Stops a scrolling parent, such as a list, from taking the gesture once dragging
            // starts.
            parent.requestDisallowInterceptTouchEvent(true)
        }

        override fun onViewPositionChanged(changedView: View, left: Int, top: Int, dx: Int, dy: Int) {
            // Moves the menu by the row's step so it stays against the row's right edge.
            menu.offsetLeftAndRight(dx)
        }

        override fun onViewReleased(releasedChild: View, xvel: Float, yvel: Float) {
            // Any leftward fling opens the row, and otherwise it opens when more than half the
            // menu is showing. With a 200 px menu, a slow release at -120 opens and one at -80
            // closes.
            if (xvel < 0 || row.left < -menu.width / 2) open() else close()
        }

        override fun onViewDragStateChanged(state: Int) {
            if (state == ViewDragHelper.STATE_IDLE) {
                // Only the settled state is reported, after drags and animated slides alike.
                if (row.left == 0) listener?.onClose(this@SwipeLayout) else listener?.onOpen(this@SwipeLayout)
            }
        }
    })

    fun setOnSwipeListener(listener: OnSwipeListener) {
        this.listener = listener
    }

    fun open() {
        listener?.onStartOpen(this)
        slideTo(-menu.width)
    }

    fun close() {
        listener?.onStartClose(this)
        slideTo(0)
    }

    private fun slideTo(left: Int) {
        // smoothSlideViewTo returns false when the row is already at the target, and then no frame
        // is requested.
        if (dragHelper.smoothSlideViewTo(row, left, 0)) ViewCompat.postInvalidateOnAnimation(this)
    }

    override fun computeScroll() {
        // Each frame advances the slide and asks for another until it settles. Without this the
        // slide would not continue past its first step.
        if (dragHelper.continueSettling(true)) ViewCompat.postInvalidateOnAnimation(this)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        row.layout(0, 0, width, row.measuredHeight)
        // The menu starts just past the right edge, hidden, and is as tall as this layout.
        menu.layout(width, 0, width + menu.measuredWidth, height)
    }

    override fun onInterceptTouchEvent(ev: MotionEvent) = dragHelper.shouldInterceptTouchEvent(ev)

    override fun onTouchEvent(event: MotionEvent): Boolean {
        dragHelper.processTouchEvent(event)
        // Consumes every event so the drag helper keeps receiving the whole gesture.
        return true
    }
}
