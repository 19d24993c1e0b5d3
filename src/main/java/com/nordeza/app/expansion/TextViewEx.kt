package com.nordeza.app.expansion

import android.widget.TextView

//前提：已经有了颜色资源，包括官方给出的色值和自定义的颜色。
fun TextView.setColor(resId:Int){
    this.setTextColor(resources.getColor(resId))
}

/**
 * 设置TextView左侧icon
 *
 * @param resId Icon 资源id  -1表示不显示
 * @param pad   Icon 于Text的间隔
 */
fun TextView.setDrawableLeft(resId:Int, pad:Int){
    val drawable = if (resId == -1) null else context.resources.getDrawable(resId)
    // Sets all four sides at once, so any top, right or bottom icon is cleared.
    this.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
    // Padding applies to whichever side holds an icon.
    this.compoundDrawablePadding = pad
}

/**
 * 设置TextView右侧icon
 *
 * @param resId Icon 资源id  -1表示不显示
 * @param pad   Icon 于Text的间隔
 */
fun TextView.setDrawableRight(resId:Int, pad:Int){
    val drawable = if (resId == -1) null else context.resources.getDrawable(resId)
    // Also clears icons on the other three sides.
    this.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null)
    this.compoundDrawablePadding = pad
}

/**
 * 设置TextView上方icon
 *
 * @param resId Icon 资源id  -1表示不显示
 * @param pad   Icon 于Text的间隔
 */
fun TextView.setDrawableTop(resId:Int, pad:Int){
    val drawable = if (resId == -1) null else context.resources.getDrawable(resId)
    // Also clears left, right and bottom icons.
    this.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null)
    this.compoundDrawablePadding = pad

}

/**
 * 设置TextView下方icon
 *
 * @param resId Icon 资源id  -1表示不显示
 * @param pad   Icon 于Text的间隔
 */
fun TextView.setDrawableBottom(resId:Int, pad:Int){
    val drawable = if (resId == -1) null else context.resources.getDrawable(resId)
    // Also clears left, top and right icons.
    this.setCompoundDrawablesWithIntrinsicBounds(null, null, null, drawable)
    this.compoundDrawablePadding = pad

}
