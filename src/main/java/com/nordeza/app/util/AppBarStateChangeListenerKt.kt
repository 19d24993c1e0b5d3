/*
 * Lets callers pass a lambda for app bar state changes, which is wrapped in an
 * AppBarStateChangeListener and registered on this AppBarLayout.
 */
@file:JvmName("AppBarStateChangeListenerKt")

package com.nordeza.app.util

import com.google.android.material.appbar.AppBarLayout

fun AppBarLayout.setAppBarStateChangeListener(action: (appBar: AppBarLayout, state: AppBarStateChangeListener.State) -> Unit) {
    this.addOnOffsetChangedListener(object : AppBarStateChangeListener() {
        override fun onStateChanged(
            appBarLayout: AppBarLayout,
            state: AppBarStateChangeListener.State
        ) {
            action(appBarLayout, state)
        }
    })
}
