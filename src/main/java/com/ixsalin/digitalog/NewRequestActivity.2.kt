package com.ixsalin.digitalog

/**
 * Request codes; each must stay distinct so results can be told apart.
 */
val NEW_REQUEST_FOR_ASSET=987
val CAMERA_REQUEST_CODE=1011
val RECORD_REQUEST_CODE=1012
