/*
 * Holds the WeChat mini program's original ID as one constant.
 */
package com.nordeza.app.config

object WeixinConfig {

    //小程序原始ID
    const val miniProgram_ID="YOUR_MINI_PROGRAM_ID"

}
