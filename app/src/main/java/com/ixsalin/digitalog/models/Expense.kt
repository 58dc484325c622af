/*
 * Holds one expense record that names both an employee and an asset, with the amount stored as a
 * String.
 */
package com.ixsalin.digitalog.models

data class Expense(var id:Int, var emp_id: String, var emp_name: String, var asset_id: String, var asset: String, var notes: String, var amount: String, var created_id: String) {

}
