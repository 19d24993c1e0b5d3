/*
 * Lets BaseViewHolder attach click handlers by view id inside chained binding calls.
 */
package com.nordeza.app.expansion

import android.view.View
import com.chad.library.adapter.base.BaseViewHolder

// 给指定 id 的 View 设置点击事件，返回自身以便链式调用
fun BaseViewHolder.onClick(res:Int,click:() -> Unit):BaseViewHolder{
    this.getView<View>(res).setOnClickListener {
        click()
    }
    return this
}
