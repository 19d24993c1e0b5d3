/*
 * Position-based click callback; the empty default makes overriding optional.
 */
package com.nordeza.app.util

interface VideoClickListener {

    fun onClick(position:Int) {}

}
