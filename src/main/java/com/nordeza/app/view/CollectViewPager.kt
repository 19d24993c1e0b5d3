/*
 * Wraps a ViewPager so that swiping between pages can be switched off at runtime through
 * setCanScroll, while setCurrentItem still changes pages.
 */
package com.nordeza.app.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.viewpager.widget.ViewPager

class CollectViewPager : ViewPager {
    /**
     * Checked on every touch callback, so a change takes effect with the next touch event.
     */
    private var isCanScroll = true
    constructor(context: Context) :super(context)
    constructor(context: Context, attrs: AttributeSet?) :super(context, attrs)

    fun setCanScroll(isCanScroll:Boolean) {
        this.isCanScroll = isCanScroll
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        return super.dispatchTouchEvent(ev)
    }

    /**
     * While isCanScroll is false, touches are neither intercepted nor consumed, so swiping between
     * pages is off; true keeps normal paging.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return if (isCanScroll) super.onInterceptTouchEvent(ev) else false
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        return if (isCanScroll) super.onTouchEvent(ev) else false
    }

    /**
     * Forwards with smoothScroll set to false, so code-driven page changes jump straight to the
     * target page without an animated slide.
     */
    override fun setCurrentItem(item: Int) {
        super.setCurrentItem(item, false)
    }
}
