/*
 * Converts dp to px with the system density, rounded half up: 10 dp at density 2.75 gives 28.
 */
package com.nordeza.app.util

import android.content.res.Resources

object DensityUtil {
    fun dp2px(dp: Float): Int = (dp * Resources.getSystem().displayMetrics.density + 0.5f).toInt()
}
