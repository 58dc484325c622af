/*
 * Gson fills this from the login JSON reply; LoginActivity treats status "1" as success and any
 * other value as failure.
 */
package com.ixsalin.digitalog

import com.ixsalin.digitalog.models.UserPermission
import com.google.gson.annotations.SerializedName

data class LoginResponse(
    @SerializedName("status") val status: String,
    @SerializedName("userId") val userId: String,
    @SerializedName("displayName") val displayName: String,
    val permission: UserPermission
)
