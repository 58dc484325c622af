/*
 * Holds the details half of SaveServiceRequest; only created_by can be reassigned after
 * construction.
 */
package com.ixsalin.digitalog.models

data class ServiceRequestDetailsModel(
    val id : String,
    val asset_id : String,
    val details : String,
    val file_name : String,
    var created_by : String
)
