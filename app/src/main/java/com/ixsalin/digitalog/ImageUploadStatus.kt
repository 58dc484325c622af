/*
 * Gson maps an upload reply's status flag and file_name into this record.
 */
package com.ixsalin.digitalog

import com.google.gson.annotations.SerializedName

data class ImageUploadStatus (

    @SerializedName("status") val status : Boolean,
    @SerializedName("file_name") val file_name : String
)
