/*
 * Holds a read-only menu entry with an id, a display name and an Int icon value.
 */
package com.ixsalin.digitalog.models

data class MainMenuItem(val id:Int, val name:String, val icon: Int)
