package com.nordeza.app.http

/**
 * The one failure type ModelLoader hands to callers: the server's error code ("-1" for transport
 * failures) and the text shown to the user.
 */
class SThrowable(val code: String, val msg: String?) : Throwable(msg)
