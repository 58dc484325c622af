package com.ixsalin.digitalog.repos

/**
 * Click type that AssetAdapter passes to AdapterCallback for the checklist link.
 */
val REQUEST_CODE_ADD_CHECKLIST = 989
/**
 * Character.toChars returns a CharArray, not a String, so convert it before using it as text.
 */
val UNICODE_TICK = Character.toChars(0x2713)
var UNICODE_CROSS = "&#735;"
    private set
