/*
 * Carries no data; the type of an instance alone is the signal.
 */
package com.nordeza.app.eventbus

class LoginOut {
}
