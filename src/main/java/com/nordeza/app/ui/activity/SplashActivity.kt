package com.nordeza.app.ui.activity

import android.content.Intent

import com.nordeza.app.R
import com.nordeza.app.base.BaseActivity
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class SplashActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_splash

    override fun initView() {
        // The two-second wait suspends on the screen's scope, so the splash screen keeps drawing
        // and leaving it cancels the wait.
        presenterScope.launch {
            delay(2000)
            startActivity(Intent(this@SplashActivity, MainActivity::class.java))
            finish()
        }
    }

}
