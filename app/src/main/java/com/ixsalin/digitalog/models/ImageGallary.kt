/*
 * Holds an image entry with an id and file name; the url is optional when constructing it.
 */
package com.ixsalin.digitalog.models

data class ImageGallary(val id:Int, var fileName:String, var url:String="")
