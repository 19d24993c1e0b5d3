/*
 * Shows the remark layout and, on request, hands the remark field to a caller-supplied callback.
 */
package com.nordeza.app.widget

import android.app.Dialog
import android.content.Context
import android.os.Bundle

import com.nordeza.app.R

class RemarkDialog : Dialog {
    var remark: String = ""

    constructor(context: Context) : super(context, R.style.Dialog) {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_remark)

    }

    /**
     * The layout's views are not read here, so the value passed is whatever was last assigned to
     * remark.
     */
    fun success(callback: (String) -> Unit) {
        // Calls callback immediately with the current remark.
        callback(remark)
    }
}
