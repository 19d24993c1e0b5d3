/*
 * Carries a single integer result, named isSuccess, fixed at construction.
 */
package com.nordeza.app.eventbus

class WxPayResult(val isSuccess:Int) {
}
