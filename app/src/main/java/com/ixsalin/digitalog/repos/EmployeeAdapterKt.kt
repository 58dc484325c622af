package com.ixsalin.digitalog.repos

/**
 * Status codes passed to AdapterCallback.onClicked when an employee row is tapped.
 */
val SELECTED:Int=100
val DESELECTED:Int =  101
