/*
 * Holds an error code and info text, matched by field name.
 */
package com.nordeza.app.bean

data class PwdBaseBean(
    val error: Int?,
    val info: String?
)
