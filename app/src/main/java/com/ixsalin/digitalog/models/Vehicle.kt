/*
 * Data holder for one vehicle record; Gson's SerializedName binds sub_category_id to the JSON key
 * of the same name.
 */
package com.ixsalin.digitalog.models

import com.google.gson.annotations.SerializedName

/**
 * Twelve parameters are required; the last five have defaults, so callers may omit them, and
 * sub_category_id alone is read-only.
 */
data class Vehicle(
    var asset_no: String,
    var brand_details: String,
    var category: String,
    var country: String,
    var description: String,
    var id: String,
    var location: String,
    var model_no: String,
    var sub_category: String,
    var last_reading: Int,
    var code: String,
    @SerializedName("sub_category_id") val sub_category_id: String,
    var last_location: String = "",
    var last_location_id: String = "0",
    var created_by: String = "",
    var returned: Boolean = true,
    var log_id: String = "0"
)
