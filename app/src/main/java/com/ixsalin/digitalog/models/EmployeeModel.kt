/*
 * Holds one employee's identity, contact details and safety-skill flags in a mutable data class.
 */
package com.ixsalin.digitalog.models

/**
 * Because selected is a constructor property, it counts in equals and hashCode; it defaults to
 * false.
 */
data class EmployeeModel(
    var id: String, var code: String, var country_code:String, var country_name:String, var dept:String,
    var location_code:String, var name:String, var phone_no:String, var email:String, var fire: Boolean,
    var first_aid:Boolean, var fork_lift:Boolean, var selected:Boolean = false)
