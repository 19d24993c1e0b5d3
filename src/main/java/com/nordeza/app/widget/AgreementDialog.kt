/*
 * Builds a non-cancelable agreement dialog with a title, confirm and cancel buttons, and a body
 * text holding two tappable links. Builder collects optional listeners through chained setters,
 * and create() inflates the layout, wires each button and link, and returns the dialog. Any action
 * without a listener falls back to dismissing the dialog. Every listener receives the dialog, so
 * it can decide whether to dismiss it.
 */
package com.nordeza.app.widget

import android.app.Dialog
import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.nordeza.app.R

class AgreementDialog : Dialog {
    /**
     * Filled by initView from the dialog_agreement layout; each one is null when the layout has no
     * view with that id.
     */
    var tvTitle: TextView? = null
    var tvUserProtocol:TextView? =null
    var tvPrivacy:TextView? =null

    var btConfirm: TextView? = null
    var btCancel: TextView? = null

    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, themeStyle: Int) : super(context, themeStyle) {
        initView()
    }

    /**
     * Runs from both constructors, so every instance starts with the layout set and can be
     * dismissed neither by the back key nor by an outside touch.
     */
    private fun initView() {
        setContentView(R.layout.dialog_agreement)
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        tvTitle = findViewById(R.id.dialog_title)
        tvUserProtocol=findViewById(R.id.tv_user_agreement)
        tvPrivacy=findViewById(R.id.tv_privacy)
        btConfirm = findViewById(R.id.dialog_confirm)
        btCancel = findViewById(R.id.dialog_cancel)
    }

    /**
     * Every setter returns the same Builder, so calls can be chained before create(); unset
     * listeners stay null and select the dismiss fallback.
     */
    class Builder(val context: Context) {
        var title: String? = null
        var confirmListener: OnConfirmListener? = null
        var cancelListener: OnCancelListener? = null
        var userProtocolListener:OnUserProtocolListener? =null
        var privacyListener:OnPrivacyProtocolListener?=null
        fun setTitle(title: String): Builder {
            this.title = title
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

        fun setOnUserProtocolListener(userProtocolListener: OnUserProtocolListener):Builder{
            this.userProtocolListener=userProtocolListener
            return this
        }

        fun setOnPrivacyProtocolListener(privacyListener: OnPrivacyProtocolListener):Builder{
            this.privacyListener=privacyListener
            return this
        }

        fun create(): AgreementDialog {
            val mInflater = context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val dialog = AgreementDialog(context, R.style.DialogBg)
            val view = mInflater.inflate(R.layout.dialog_agreement, null)
            dialog.addContentView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            dialog.setCanceledOnTouchOutside(false)
            dialog.setCancelable(false)

            // Runs only when a title was set and is not empty; otherwise the layout's own title
            // text stays.
            if (!TextUtils.isEmpty(title)) {
                view.findViewById<TextView?>(R.id.dialog_title)?.text = title
            }
            // With no listener the button just dismisses. A listener replaces that behaviour
            // completely and must dismiss the dialog itself if it wants it closed.
            if (cancelListener != null) {
                view.findViewById<TextView?>(R.id.dialog_cancel)?.setOnClickListener { cancelListener!!.onClick(dialog) }
            } else {
                view.findViewById<TextView?>(R.id.dialog_cancel)?.setOnClickListener {
                    dialog.dismiss()
                }
            }
            if (confirmListener != null) {
                view.findViewById<TextView?>(R.id.dialog_confirm)?.setOnClickListener { confirmListener!!.onClick(dialog) }
            } else {
                view.findViewById<TextView?>(R.id.dialog_confirm)?.setOnClickListener {
                    dialog.dismiss()
                }
            }
            // Unlike the buttons, this lookup is not null-safe, so the layout must contain
            // dialog_content.
            val tvContent = view.findViewById<TextView>(R.id.dialog_content)
            val builder = SpannableStringBuilder()
            builder.append(context.resources.getString(R.string.protocol_and_privacy_content))
            // Taps call the user-protocol listener when one is set, or otherwise close the dialog.
            val userProtocolSpan=object:ClickableSpan(){
                override fun onClick(widget: View) {
                    if (userProtocolListener!=null){
                        userProtocolListener!!.onClick(dialog)
                    }else{
                        dialog.dismiss()
                    }
                }
                // Draws the link in colorPrimaryDark with no underline instead of the default link
                // style.
                override fun updateDrawState(ds: TextPaint) {
                    ds.color = context.resources
                        .getColor(R.color.colorPrimaryDark)
                    ds.isUnderlineText = false
                }
            }

            val privacySpan=object:ClickableSpan(){
                override fun onClick(widget: View) {
                    if (privacyListener!=null){
                        privacyListener!!.onClick(dialog)
                    }else{
                        dialog.dismiss()
                    }
                }
                override fun updateDrawState(ds: TextPaint) {
                    ds.color = context.resources
                        .getColor(R.color.colorPrimaryDark)
                    ds.isUnderlineText = false
                }
            }
            // The offsets are fixed character positions in the resource string, end exclusive:
            // characters 28 to 35 (8 chars) and 47 to 52 (6 chars). The string must be at least 53
            // characters long, or setSpan throws; the offsets must also be changed whenever the
            // text changes.
            builder.setSpan(userProtocolSpan,28,36, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            builder.setSpan(privacySpan,47,53, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            tvContent.text=builder
            // Without a LinkMovementMethod, taps on the text never reach the ClickableSpan onClick
            // handlers.
            tvContent.movementMethod=LinkMovementMethod.getInstance()
            dialog.setContentView(view)
            return dialog
        }
    }
    /**
     * Each of these four callbacks gets the dialog that was clicked, so a handler can dismiss it
     * or keep it open.
     */
    interface OnUserProtocolListener{
        fun onClick(dialog: Dialog)
    }

    interface OnPrivacyProtocolListener{
        fun onClick(dialog: Dialog)
    }
    interface OnConfirmListener {
        fun onClick(dialog: Dialog)
    }

    interface OnCancelListener {
        fun onClick(dialog: Dialog)
    }
}
