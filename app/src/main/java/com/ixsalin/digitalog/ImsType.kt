/*
 * Gson fills one type's id, name and image_url, all read as Strings.
 */
package com.ixsalin.digitalog

import com.google.gson.annotations.SerializedName

data class ImsType (

    @SerializedName("id") val id : String,
    @SerializedName("name") val name : String,
    @SerializedName("image_url") val image_url : String
)
