/*
 * Holds one brand's id and image URL, filled from JSON by Gson.
 */
package com.ixsalin.digitalog

import com.google.gson.annotations.SerializedName

data class PackingBrand(
    @SerializedName("id")
    val id: String,
    @SerializedName("img_url")
    var img_url:String
)
