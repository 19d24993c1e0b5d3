package com.nordeza.app.ui.activity

import android.content.Intent

import com.nordeza.app.R
import com.nordeza.app.base.BaseActivity

class SplashActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_splash

    override fun initView() {
        // The two-second wait runs off the main thread, so the splash screen keeps drawing.
        Thread {
            Thread.sleep(2000)
            startActivity(Intent(this, MainActivity::class.java))
            finish()
        }.start()
    }

}
