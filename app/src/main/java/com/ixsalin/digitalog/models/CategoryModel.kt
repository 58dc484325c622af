/*
 * Holds a read-only id and name pair, compared by value as a data class.
 */
package com.ixsalin.digitalog.models

data class CategoryModel (
	val id:Int,
	val name: String
)
