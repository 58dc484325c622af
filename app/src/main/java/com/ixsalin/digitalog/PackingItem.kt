/*
 * Carries one packing entry from JSON through Gson. A type of "D" selects the pdf link, and any
 * other type selects the youtube key.
 */
package com.ixsalin.digitalog

import com.google.gson.annotations.SerializedName

data class PackingItem(
    @SerializedName("id")
    val id: String,@SerializedName("name")
    val name: String,@SerializedName("youtube")
    val youtube: String,@SerializedName("type")
    val type: String,@SerializedName("pdf")
    val pdf: String
)
