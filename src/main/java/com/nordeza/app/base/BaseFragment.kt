/*
 * Gives each fragment a layout from getLayoutId, its own loader and dialogs, and a main-thread
 * coroutine scope that launch feeds through request and onDestroy cancels. onResume and
 * onHiddenChanged both go through firstLoad, which runs lazyLoad at most once per fragment
 * instance.
 */
package com.nordeza.app.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.nordeza.app.R
import com.nordeza.app.http.ModelLoader
import com.nordeza.app.http.SThrowable
import com.nordeza.app.widget.LoadDialog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel

/**
 * Base of every fragment: inflates the layout, calls initView once the views exist and lazyLoad
 * the first time the fragment is shown (resumed and not hidden).
 */
abstract class BaseFragment : Fragment() {

    private val scope: CoroutineScope = MainScope()

    /**
     * Cleared just before the single lazyLoad call. It lives as long as the fragment object, so a
     * view rebuilt from the back stack gets initView again but no second lazyLoad.
     */
    private var isFirstLoad = true

    @get:JvmName("loader")
    val modelLoader = ModelLoader()

    @get:JvmName("loadDialog")
    val requestDialog: LoadDialog by lazy { LoadDialog(requireContext(), R.style.DialogTransparent) }

    @get:JvmName("loadDialogBg")
    val requestDialogBg: LoadDialog by lazy { LoadDialog(requireContext(), R.style.DialogBg) }

    fun getModelLoader() = modelLoader

    fun getRequestDialog() = requestDialog

    abstract fun getLayoutId(): Int

    abstract fun initView()

    abstract fun lazyLoad()

    /**
     * attachToRoot is false because the FragmentManager adds the returned view to the container
     * itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(getLayoutId(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    override fun onResume() {
        super.onResume()
        firstLoad()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // A fragment shown while still paused waits for onResume, which checks again.
        if (isResumed) firstLoad()
    }

    private fun firstLoad() {
        if (isFirstLoad && !isHidden) {
            isFirstLoad = false
            lazyLoad()
        }
    }

    /**
     * Failures other than cancellation reach error as an SThrowable. The job ends with the
     * fragment in onDestroy, not with its view.
     */
    fun launch(block: suspend CoroutineScope.() -> Unit, error: (SThrowable) -> Unit = {}) =
        scope.request(block, error)

    override fun onDestroy() {
        scope.cancel()
        super.onDestroy()
    }
}
