package com.ixsalin.digitalog.utl

import android.os.Bundle
import android.os.Handler
import android.os.ResultReceiver

/**
 * Hands DownloadService's reports to the callback on the handler's thread: percentages while
 * downloading, then 100 with the file name under cacheDir.
 */
class DownloadReceiver(handler: Handler, private val callback: DownloadCallback) : ResultReceiver(handler) {

    interface DownloadCallback {
        fun onDownloadComplete(status: Int, message: String)
    }

    override fun onReceiveResult(resultCode: Int, resultData: Bundle?) {
        callback.onDownloadComplete(resultCode, resultData?.getString(FILE_NAME) ?: "")
    }

    companion object {
        const val FILE_NAME = "file_name"
    }
}
