package com.nordeza.app.http

/**
 * An error envelope found inside an encrypted response body.
 */
class ResultException(val error: Int, msg: String) : RuntimeException(msg)
