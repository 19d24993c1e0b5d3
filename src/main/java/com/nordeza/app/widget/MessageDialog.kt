/*
 * Provides a message dialog with a title, an optional message, a confirm button and a close icon.
 * Views are looked up in the constructor, so Builder.create can fill them before the dialog is
 * shown. create applies the stored title, message and listener, then docks the window at the
 * bottom at full width.
 */
package com.nordeza.app.widget

import android.app.Dialog
import android.content.Context
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.nordeza.app.R

class MessageDialog : Dialog {
    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, themeStyle: Int) : super(context, themeStyle) {
        initView()
    }


    var btConfirm: TextView? = null
    var tvTitle: TextView? = null
    var tvMessage: TextView? = null
    var ivBtnClose: ImageView? = null


    /**
     * Runs from both constructors, so the view fields are set as soon as the object exists.
     * Touches outside the dialog don't close it.
     */
    private fun initView() {
        setContentView(R.layout.dialog_message)
        setCanceledOnTouchOutside(false)
        tvTitle = findViewById(R.id.dialog_title)
        tvMessage = findViewById(R.id.dialog_message)
        btConfirm = findViewById(R.id.dialog_confirm)
        ivBtnClose = findViewById(R.id.ivBtnClose)
    }

    override fun show() {
        super.show()
    }

    override fun dismiss() {
        super.dismiss()
    }

    interface OnConfirmListener {
        fun onClick(dialog: Dialog)
    }

    class Builder(val context: Context) {
        var title: String? = null
        var msg: String? = null
        var confirmListener: OnConfirmListener? = null

        fun setTitle(title: String): Builder {
            this.title = title
            return this
        }

        fun setMsg(msg: String): Builder {
            this.msg = msg
            return this
        }

        fun setOnConfirmListener(confirmListener: OnConfirmListener): Builder {
            this.confirmListener = confirmListener
            return this
        }

        fun create(): MessageDialog {
            val dialog = MessageDialog(context, R.style.DialogBg)
            // A null or empty title leaves the title view with whatever text the layout gives it.
            if (!TextUtils.isEmpty(title)) {
                dialog.tvTitle?.setText(title)
            }
            // A null or empty message hides the message view completely instead of showing empty
            // text.
            if (!TextUtils.isEmpty(msg)) {
                dialog.tvMessage?.setText(msg)
                dialog.tvMessage?.visibility= View.VISIBLE
            }else{
                dialog.tvMessage?.visibility= View.GONE
            }
            // A custom listener replaces the default dismiss. It receives the dialog and must
            // close it itself if it should close.
            if (confirmListener != null) {
                dialog.btConfirm?.setOnClickListener { confirmListener!!.onClick(dialog) }
            } else {
                dialog.btConfirm?.setOnClickListener { dialog.dismiss() }
            }
            dialog.ivBtnClose?.setOnClickListener { dialog.dismiss() }
            val window = dialog.window
            window!!.setGravity(Gravity.BOTTOM)
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

            return dialog
        }


    }


}
