/*
 * Shows a modal update prompt whose title, body text, button labels and button actions are set
 * through a nested Builder. Each constructor inflates the layout and looks up the views.
 * Builder.create then builds the dialog with a fixed theme, fills in or hides those views, and
 * wires the button clicks to the supplied listeners or to a plain dismiss.
 */
package com.nordeza.app.widget

import android.app.Dialog
import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import com.nordeza.app.R

class UpdateDialog : Dialog {
    var tvTitle: TextView? = null
    var tvContent: TextView? = null
    var btConfirm: TextView? = null
    var btCancel: TextView? = null
    /**
     * The Builder never sets this progress bar; only code that holds the dialog can drive it.
     */
    var processBar: ProgressBar? = null

    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, themeResId: Int) : super(context, themeResId) {
        initView()
    }

    /**
     * Both constructors call this, so the view fields are filled before Builder.create reads them.
     * The fields stay nullable and are used with safe calls, so a missing id leaves that view
     * unset.
     */
    private fun initView() {
        setContentView(R.layout.dialog_update)
        setCanceledOnTouchOutside(false)
        tvTitle = findViewById(R.id.dialog_title)
        tvContent = findViewById(R.id.dialog_content)
        btConfirm = findViewById(R.id.dialog_confirm)
        btCancel = findViewById(R.id.dialog_cancel)
        processBar = findViewById(R.id.pbDownload)
    }

    /**
     * Only stores values; no dialog exists until create is called.
     */
    class Builder(val context: Context) {

        var title: String? = null
        var content: String? = null
        var tvConfirmText: String? = null
        var tvCancelText: String? = null
        var confirmListener: OnConfirmListener? = null
        var cancelListener: OnCancelListener? = null

        fun setOnConfirmListener(confirmListener: OnConfirmListener): Builder {
            this.confirmListener = confirmListener
            return this
        }

        fun setOnCancelListener(cancelListener: OnCancelListener): Builder {
            this.cancelListener = cancelListener
            return this
        }

        fun setTitle(title: String): Builder {
            this.title = title
            return this
        }

        fun setContent(content: String): Builder {
            this.content = content
            return this
        }

        fun setConfirmText(btConfirmText: String): Builder {
            this.tvConfirmText = btConfirmText
            return this
        }

        fun setCancelText(tvCancelText: String): Builder {
            this.tvCancelText = tvCancelText
            return this
        }

        fun create(): UpdateDialog {
            val dialog = UpdateDialog(context, R.style.DialogBg)
            // An unset or empty title keeps whatever text the layout already has.
            if (!TextUtils.isEmpty(title)) {
                dialog.tvTitle?.text = title
            }
            // TextUtils.isEmpty treats null and "" alike, so either one removes the body view from
            // the layout.
            if (!TextUtils.isEmpty(content)) {
                dialog.tvContent?.setText(content!!)
                dialog.tvContent?.visibility = View.VISIBLE
            } else {
                dialog.tvContent?.visibility = View.GONE
            }
            // The cancel button shows only when its text is given, but it still gets a click
            // handler.
            if (!TextUtils.isEmpty(tvCancelText)) {
                dialog.btCancel?.setText(tvCancelText)
                dialog.btCancel?.visibility = View.VISIBLE
            } else {
                dialog.btCancel?.visibility = View.GONE
            }
            // The confirm button is never hidden; without custom text it shows a fixed default
            // label.
            if (!TextUtils.isEmpty(tvConfirmText)) {
                dialog.btConfirm?.setText(tvConfirmText)
            } else {
                dialog.btConfirm?.text = "立即更新"
            }
            // With a listener set, clicking does not dismiss the dialog, so the listener must
            // close it if needed.
            if (cancelListener != null) {
                dialog.btCancel?.setOnClickListener { cancelListener!!.onClick(dialog) }
            } else {
                dialog.btCancel?.setOnClickListener { dialog.dismiss() }
            }
            if (confirmListener != null) {
                dialog.btConfirm?.setOnClickListener { confirmListener!!.onClick(dialog) }
            } else {
                dialog.btConfirm?.setOnClickListener { dialog.dismiss() }
            }
            return dialog
        }
    }

    /**
     * Being a fun interface, this accepts a Kotlin lambda; OnCancelListener below needs an object
     * expression.
     */
    fun interface OnConfirmListener {
        fun onClick(dialog: Dialog)
    }

    interface OnCancelListener {
        fun onClick(dialog: Dialog)
    }
}
