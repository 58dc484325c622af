/*
 * Holds four String values that form the header half of SaveServiceRequest.
 */
package com.ixsalin.digitalog.models

data class ServiceRequesSavetModel(
    var counrtry_id : String,
    var location_id : String,
    var asset_id : String,
    var notify_emp : String
)
