/*
 * Holds one vehicle log record in mutable fields, keeping dates and readings as unparsed strings.
 */
package com.ixsalin.digitalog.models

/**
 * Being a data class, equality covers every field, isExpand included; the last nine default, so
 * callers may omit them.
 */
data class VehicleLog(
    var asset_id: String,
    var empl_id: String,
    var employee_code: String,
    var employee_name: String,
    var end_date: String,
    var end_reading: String,
    var id: String,
    var returned: Boolean,
    var start_date: String,
    var start_reading: String,
    var asset_no: String,
    var sub_category: String,
    var description: String,
    var sub_category_id: String,
    var isExpand:Boolean=false,
    var staff_id:String="",
    var staff_name:String="",
    var from_id:String="",
    var from_name:String="",
    var to_id:String="",
    var to_name:String="",
    var delivery_name:String="",
    var delivery_id:String=""
) {
}
