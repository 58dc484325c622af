/*
 * Holds one question whose answer defaults to true, comment to empty and check_list_id to 0.
 */
package com.ixsalin.digitalog.models

data class CheckListModel (
	val question_id:Int,
	val question: String,
	var answer:Boolean=true,
	var comment:String="",
	var check_list_id:Int=0
)
