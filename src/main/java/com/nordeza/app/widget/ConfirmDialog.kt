/*
 * Builds a confirmation dialog whose title, content, message and buttons are filled in by the
 * nested Builder. Each constructor inflates the layout and looks up the views at once, so the
 * nullable view fields are ready before create() uses them. The Builder's setters only store
 * values. create() then builds the dialog with the DialogBg style, shows or hides the optional
 * rows depending on whether their text is empty, and attaches click handlers that either call the
 * supplied listener or just dismiss.
 */
package com.nordeza.app.widget

import android.app.Dialog
import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.TextView

import com.nordeza.app.R

class ConfirmDialog : Dialog {
    /**
     * Each view field stays null until initView runs, and the Builder reaches them only through
     * safe calls.
     */
    var tvTitle: TextView? = null
    var tvContent: TextView? = null
    var tvMsg: TextView? = null
    var vLine: View? = null
    var btConfirm: TextView? = null
    var btCancel: TextView? = null

    public var show = 2

    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, themeStyle: Int) : super(context, themeStyle) {
        initView()
    }

    private fun initView() {
        setContentView(R.layout.dialog_confirm) //初始化View

        // Touching outside the dialog does not close it, so it ends only through its buttons or
        // the back key.
        setCanceledOnTouchOutside(false)
        tvTitle = findViewById(R.id.dialog_title)
        tvContent = findViewById(R.id.dialog_content)
        tvMsg = findViewById(R.id.dialog_msg)
        vLine = findViewById(R.id.dialog_line)
        btConfirm = findViewById(R.id.dialog_confirm)
        btCancel = findViewById(R.id.dialog_cancel)
    }

    /**
     * Both listeners receive the dialog itself so they can dismiss it.
     */
    fun interface OnConfirmListener {
        fun onClick(dialog: Dialog)
    }

    fun interface OnCancelListener {
        fun onClick(dialog: Dialog)
    }

    class Builder(val context: Context) {
        var title: String? = null
        var content: String? = null
        var confirmListener: OnConfirmListener? = null
        var cancelListener: OnCancelListener? = null
        var tvConfirmText: String? = null
        var tvCancelText: String? = null
        var msg: String? = null

        fun setTitle(title: String): Builder {
            this.title = title
            return this
        }

        fun setContent(content: String): Builder {
            this.content = content
            return this
        }

        fun setMsg(msg: String): Builder {
            this.msg = msg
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

        fun setOnConfirmListener(confirmListener: OnConfirmListener): Builder {
            this.confirmListener = confirmListener
            return this
        }

        fun setOnCancelListener(cancelListener: OnCancelListener): Builder {
            this.cancelListener = cancelListener
            return this
        }

        fun create(): ConfirmDialog {
            val dialog = ConfirmDialog(context, R.style.DialogBg)
            // TextUtils.isEmpty treats null and "" the same way. An empty title keeps whatever the
            // layout provides, while empty content or an empty message hides that row.
            if (!TextUtils.isEmpty(title)) {
                dialog.tvTitle?.text = title
            }
            if (!TextUtils.isEmpty(content)) {
                dialog.tvContent?.text = content
                dialog.tvContent?.visibility = View.VISIBLE
            } else {
                dialog.tvContent?.visibility = View.GONE
            }

            if (!TextUtils.isEmpty(msg)) {
                dialog.tvMsg?.text = msg
                dialog.tvMsg?.visibility = View.VISIBLE
            } else {
                dialog.tvMsg?.visibility = View.GONE
            }
            // The divider line follows the cancel button. Without cancel text the confirm button
            // stands alone, and any cancel listener is still attached but its button is hidden.
            if (!TextUtils.isEmpty(tvCancelText)) {
                dialog.btCancel?.text = tvCancelText
                dialog.btCancel?.visibility = View.VISIBLE
                dialog.vLine?.visibility = View.VISIBLE
            } else {
                dialog.btCancel?.visibility = View.GONE
                dialog.vLine?.visibility = View.GONE
            }
            if (!TextUtils.isEmpty(tvConfirmText)) {
                dialog.btConfirm?.text = tvConfirmText
            } else {
                // Without confirm text a fixed default label is used, so the confirm button always
                // shows some text.
                dialog.btConfirm?.text = "确定"
            }

            // A supplied listener runs instead of the default dismiss, so it must dismiss the
            // dialog itself if the dialog should close.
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

            // The dialog is returned without being shown, so the caller must call show().
            return dialog
        }
    }
}
