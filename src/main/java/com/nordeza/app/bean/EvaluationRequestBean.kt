/*
 * Immutable evaluation request; even the scores and anonymity flag are Strings.
 */
package com.nordeza.app.bean

class EvaluationRequestBean(
    val rec_id: String,
    val scores: String,
    val message: String,
    val isanonymous: String,
    val image: String
) {

}
