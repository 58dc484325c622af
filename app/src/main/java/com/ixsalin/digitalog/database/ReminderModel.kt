/*
 * Holds one reminder row, with fields in the same order as the table columns.
 */
package com.ixsalin.digitalog.database

data class ReminderModel(var activity_id:Int, var time:String, var msg:String, var header:String)
