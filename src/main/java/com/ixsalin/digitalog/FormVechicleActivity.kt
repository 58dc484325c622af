package com.ixsalin.digitalog

/**
 * These are request codes. Keep the three values distinct so a returning result can be matched to
 * its request.
 */
val ASSET_SELECTION_REQUEST=98
val EMPLOYEE_SELECTION_REQUEST=9878
val STAFF_SELECTION_REQUEST=9889
