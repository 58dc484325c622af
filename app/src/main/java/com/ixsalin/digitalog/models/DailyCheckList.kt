/*
 * Groups one checklist entry's answers and photos with its creator, equipment id and dates, all as
 * strings.
 */
package com.ixsalin.digitalog.models

data class DailyCheckList (
	var created_by:String,
	var equipment_id:String,
	var date:String,
	var created:String,
	val answer: List<CheckListModel>,
	val photo:List<ImageGallary>
)
