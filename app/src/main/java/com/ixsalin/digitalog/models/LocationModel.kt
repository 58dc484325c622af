/*
 * Holds a read-only location with a name, linked to a country through its numeric country_id.
 */
package com.ixsalin.digitalog.models

data class LocationModel(val id: Int, val name:String, val country_id:Int)
