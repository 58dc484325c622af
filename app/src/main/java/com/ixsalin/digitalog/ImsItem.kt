/*
 * Gson fills one item's id, name, youtube, type and pdf fields, each kept as a String.
 */
package com.ixsalin.digitalog

import com.google.gson.annotations.SerializedName

data class ImsItem (

    @SerializedName("id") val id : String,
    @SerializedName("name") val name : String,
    @SerializedName("youtube") val youtube : String,
    @SerializedName("type") val type : String,
    @SerializedName("pdf") val pdf : String
)
