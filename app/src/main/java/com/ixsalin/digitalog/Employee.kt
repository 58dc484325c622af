/*
 * Gson maps the JSON keys id and name onto one employee record.
 */
package com.ixsalin.digitalog

import com.google.gson.annotations.SerializedName

data class Employee (

    @SerializedName("id") val id : String,
    @SerializedName("name") val name : String
)
