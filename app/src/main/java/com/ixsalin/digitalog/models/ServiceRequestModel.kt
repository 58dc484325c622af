/*
 * Describes one service request with its asset, category, subcategory, location, user and dates,
 * each stored as a String.
 */
package com.ixsalin.digitalog.models

data class ServiceRequestModel(
    var AssetName : String,
    var CategoryName : String,
    var SubCategoryName : String,
    var asset_id : String,
    var category_id : String,
    var country_code : String,
    val id: String,
    var last_date : String,
    var location : String,
    var request_date : String,
    var subcategory_id : String,
    var user : String,
    var user_id : String
)
