/*
 * One home menu entry; only visible is mutable, and it defaults to 1.
 */
package com.ixsalin.digitalog

data class HomeMenuItem (
    val ID :Int,
    val name :String,
    val icon:Int,
    var visible:Int=1
)
