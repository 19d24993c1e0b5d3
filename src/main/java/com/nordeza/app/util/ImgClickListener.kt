/*
 * Image-tap callback; the default onClick body does nothing.
 */
package com.nordeza.app.util

interface ImgClickListener {
    fun onClick(position: Int, imgPosition: Int, list: List<String>) {}

}
