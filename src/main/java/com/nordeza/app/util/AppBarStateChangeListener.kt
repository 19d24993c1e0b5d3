/*
 * Reduces the AppBarLayout's continuous vertical offset to three states: fully expanded, fully
 * collapsed, or in between. onOffsetChanged runs on every scroll step, but it calls onStateChanged
 * only when the state differs from the one last stored in mCurrentState.
 */
package com.nordeza.app.util

import com.google.android.material.appbar.AppBarLayout
import kotlin.math.abs

abstract class AppBarStateChangeListener : AppBarLayout.OnOffsetChangedListener {
    /**
     * Starting at IDLE means the first partly scrolled offset reports nothing, while a first
     * offset of 0 reports EXPANDED.
     */
    private var mCurrentState = State.IDLE

    override fun onOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {
        if (verticalOffset == 0) {
            if (mCurrentState != State.EXPANDED) {
                onStateChanged(appBarLayout!!, State.EXPANDED)
            }
            mCurrentState = State.EXPANDED
        } else if (abs(verticalOffset) >= appBarLayout!!.totalScrollRange) {
            if (mCurrentState != State.COLLAPSED) {
                onStateChanged(appBarLayout, State.COLLAPSED)
            }
            mCurrentState = State.COLLAPSED
        } else {
            if (mCurrentState != State.IDLE) {
                onStateChanged(appBarLayout, State.IDLE)
            }
            mCurrentState = State.IDLE
        }
    }

    /**
     * 抽象方法，子类实现
     * @param appBarLayout
     * @param state 返回的状态
     */
    abstract fun onStateChanged(appBarLayout: AppBarLayout, state: State)

    /**
     * 声明状态
     */
    enum class State {
        /**
         * 展开
         */
        EXPANDED,
        /**
         * 折叠
         */
        COLLAPSED,
        /**
         * 中间状态
         */
        IDLE
    }
}
