/*
 * Shows an amount and collects a six-character password. The constructor stores the amount text
 * and a callback, onCreate puts the amount in the layout's text view, and a text watcher hands the
 * finished entry to the callback and closes the dialog.
 */
package com.nordeza.app.widget

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.app.AppCompatDialog

import com.nordeza.app.R

class EditPasswordDialog : AppCompatDialog {

    private val money: String
    /**
     * Defaults to a no-op, so a dialog built without a callback simply closes after the sixth
     * character.
     */
    val callback: (String) -> Unit

    constructor(context: Context, themeResId: Int, money: String, callback: (String) -> Unit = {}) : super(context, themeResId) {
        this.money = money
        this@EditPasswordDialog.callback = callback

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_edit_password)

        val tvMoney = findViewById<TextView>(R.id.tvDepMoney)!!
        tvMoney.text = money


        val etPwd = findViewById<EditText>(R.id.etDepPwd)!!
        // Submits the password once six characters have been entered
        etPwd.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Only a length of exactly six fires. A null Editable gives a null length, which
                // never equals six.
                if (s?.length == 6) {
                    callback(s.toString())
                    dismiss()
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })
    }
}
