/*
 * Gson-mapped server reply carrying a success flag and a message.
 */
package com.ixsalin.digitalog

import com.google.gson.annotations.SerializedName

data class Status(
    @SerializedName("status")
val status: Boolean,
    @SerializedName("message")
val message: String
)
