package com.ixsalin.digitalog.repos

/**
 * Type 0 means the card itself; AssetAdapter sends REQUEST_CODE_ADD_CHECKLIST for the checklist
 * link.
 */
interface AdapterCallback {
    //handle item clicks by position and type where different types might represent different clicks in item.
    fun onClicked(position: Int, type: Int)
}
