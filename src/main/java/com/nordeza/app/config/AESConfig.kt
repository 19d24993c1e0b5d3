/*
 * Holds fixed AES settings: key, encryption switch and IV as constants.
 */
package com.nordeza.app.config

object AESConfig {

    const val privateKey="AES_KEY_16_BYTES"

    const val isEncrypt=true

    const val aesIv=""

}
