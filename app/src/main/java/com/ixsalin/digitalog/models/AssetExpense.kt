/*
 * Holds one expense entry in mutable fields, with amount and date kept as strings.
 */
package com.ixsalin.digitalog.models

data class AssetExpense (
	var id:Int,
	var amount: String,
	var notes: String,
	var employee: String,
	var date: String
)
