package com.nordeza.app.base

import android.content.Context
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.gyf.immersionbar.ImmersionBar
import com.nordeza.app.R
import com.nordeza.app.http.ModelLoader
import com.nordeza.app.http.SThrowable
import com.nordeza.app.widget.LoadDialog
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * Base of every screen: sets the layout, the status bar and the loading dialogs, then calls
 * initView; launch runs a request on the main scope and hands any failure to error as an
 * SThrowable.
 */
abstract class BaseActivity : AppCompatActivity() {

    lateinit var mContext: Context

    val presenterScope: CoroutineScope = MainScope()

    @get:JvmName("loader")
    val modelLoader = ModelLoader()

    @get:JvmName("loadDialog")
    val requestDialog: LoadDialog by lazy { LoadDialog(this, R.style.DialogTransparent) }

    @get:JvmName("loadDialogBg")
    val requestDialogBg: LoadDialog by lazy { LoadDialog(this, R.style.DialogBg) }

    fun getModelLoader() = modelLoader

    fun getRequestDialog() = requestDialog

    fun getRequestDialogBg() = requestDialogBg

    abstract fun getLayoutId(): Int

    abstract fun initView()

    open fun setImmersionBar() {
        ImmersionBar.with(this).statusBarColor(R.color.white).statusBarDarkFont(true).init()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mContext = this
        setContentView(getLayoutId())
        setImmersionBar()
        initView()
    }

    fun launch(block: suspend CoroutineScope.() -> Unit, error: (SThrowable) -> Unit = {}) =
        presenterScope.request(block, error)

    override fun onDestroy() {
        if (requestDialog.isShowing) requestDialog.dismiss()
        if (requestDialogBg.isShowing) requestDialogBg.dismiss()
        presenterScope.cancel()
        super.onDestroy()
    }
}

/** Runs a request on this scope; any failure but a cancel reaches [error] as an SThrowable. */
internal fun CoroutineScope.request(block: suspend CoroutineScope.() -> Unit, error: (SThrowable) -> Unit) =
    launch {
        try {
            block()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            e.printStackTrace()
            error(e as? SThrowable ?: SThrowable("-1", e.message))
        }
    }
