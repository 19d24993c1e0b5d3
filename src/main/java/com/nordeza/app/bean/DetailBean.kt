/*
 * Mutable data holder for a company's address, contact person, store class name and amount to pay.
 */
package com.nordeza.app.bean

data class DetailBean(
    var company_name: String,
    var company_address: String,
    var company_address_detail: String,
    var contacts_name: String,
    var contacts_phone: String,
    var contacts_email: String,
    var storeclass_name: String,
    var paying_amount: Double
)
