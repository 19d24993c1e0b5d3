/*
 * Generic reply envelope that every ApiFunction response is parsed into.
 */
package com.nordeza.app.http

data class BaseBean<T>(var result: T?,
                       var info: T?,
                       var token: T?,
                       var error: Int)
