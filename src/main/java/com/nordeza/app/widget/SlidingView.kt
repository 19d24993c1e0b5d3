/*
 * Builds a slide-to-verify bar from a centered status text and a 44 dp thumb stacked in a
 * FrameLayout. A touch anywhere in the bar moves the thumb by the finger's distance from where it
 * went down, clamped to the track. On release or cancel the bar either locks as verified or snaps
 * the thumb back to the start. Once verified, the view stops taking touches for the life of the
 * instance.
 */
package com.nordeza.app.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.nordeza.app.R

/**
 * Slide-to-verify bar: the thumb is dragged from the left edge; released at the right end it
 * verifies and calls success with the status text, released earlier it springs back and calls fail.
 */
class SlidingView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    interface OnVerifyListener {
        fun success(mTvLSStatus: TextView?)
        fun fail()
    }

    private val tvStatus = TextView(context).apply {
        text = "请按住滑块，拖动到最右边"
        gravity = Gravity.CENTER
        setTextColor(Color.parseColor("#999999"))
    }
    private val thumb = View(context).apply { setBackgroundResource(R.drawable.shape_ffa032_5dp) }
    private var listener: OnVerifyListener? = null
    private var downX = 0f
    private var verified = false

    init {
        setBackgroundResource(R.drawable.shape_f0f0f0_5dp)
        addView(tvStatus, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(thumb, LayoutParams(dp(44), LayoutParams.MATCH_PARENT))
    }

    fun setOnVerifyListener(listener: OnVerifyListener) {
        this.listener = listener
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Returning false lets the touch pass through once the bar is verified.
        if (verified) return false
        // The track length is the bar width minus the thumb width: a 300 px bar with a 121 px
        // thumb gives 179.
        val max = (width - thumb.width).toFloat()
        when (event.action) {
            MotionEvent.ACTION_DOWN -> downX = event.x
            // Measured from the down point, not from the thumb: a press at x=150 moved to 250 puts
            // the thumb at 100 px.
            MotionEvent.ACTION_MOVE -> thumb.translationX = (event.x - downX).coerceIn(0f, max)
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // Requiring max > 0 stops a bar no wider than its thumb from verifying on a bare
                // tap.
                if (max > 0 && thumb.translationX >= max) {
                    verified = true
                    setBackgroundResource(R.drawable.shape_ffa032_5dp)
                    // Passes the status view so the listener can change its text, which this class
                    // never does.
                    listener?.success(tvStatus)
                } else {
                    thumb.translationX = 0f
                    listener?.fail()
                }
            }
        }
        // Claims the whole gesture so that MOVE and UP events keep arriving.
        return true
    }

    /**
     * Truncates rather than rounds.
     */
    private fun dp(value: Int) = (value * resources.displayMetrics.density).toInt()
}
