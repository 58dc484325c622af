/*
 * Holds a read-only id plus name, code and flags strings, compared by value.
 */
package com.ixsalin.digitalog.models

data class CountryModel (
	val id:Int,
	val name: String,
	val code: String,
	val flags: String
)
