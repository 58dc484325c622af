/*
 * Holds nine integer permission fields, all defaulting to 0, so an instance can be built with no
 * arguments.
 */
package com.ixsalin.digitalog.models

data class UserPermission(
    var employee_listing_menu: Int = 0,
    var assets_listing_menu:Int = 0,
    var assets_menu:Int = 0,
    var servicerequest_add:Int = 0,
    var servicerequest_edit:Int = 0,
    var packaging_menu:Int = 0,
    var packaging_list:Int = 0,
    var inspection_add:Int = 0,
    var update_inspection:Int = 0
)
