/*
 * Builds a loading dialog from the loading layout, with its root view set to GONE and cancelling
 * turned off.
 */
package com.nordeza.app.widget

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout

import com.nordeza.app.R

class LoadDialog : Dialog {
    constructor(context: Context, themeResId: Int) : super(context, themeResId) {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_loading)
        val rlayRoot: RelativeLayout = findViewById<RelativeLayout>(R.id.loadingbg)
        rlayRoot.visibility= View.GONE
        // Back presses do nothing here, so the code that shows this dialog must dismiss it.
        setCancelable(false)
    }
}
