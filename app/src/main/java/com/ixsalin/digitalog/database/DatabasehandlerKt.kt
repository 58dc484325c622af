package com.ixsalin.digitalog.database

val DATABASE_NAME = "mydb"

val DATABASE_VER = 1

val TABLE_REMINDER = "remainder"

/**
 * hh is a 12-hour clock, so only the AM/PM marker separates morning from evening.
 */
val DATE_PATTERN = "dd_MM_yyyy_hh_mm_a"
