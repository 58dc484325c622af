/*
 * Holds an Int id and a name; the other models here keep their ids as Strings.
 */
package com.ixsalin.digitalog.models

data class SubCategoryModel(
    val id : Int,
    val name: String,
)
