/*
 * Each intent runs on the IntentService worker thread. The service sends 0 first, picks a file
 * name from the URL and the Content-Disposition and content-type headers, and streams the body
 * into cacheDir through an 8192-byte buffer. After both streams close, it sends 100 with that
 * name.
 */
package com.ixsalin.digitalog.utl

import android.app.IntentService
import android.content.Intent
import android.os.Bundle
import android.os.ResultReceiver
import android.webkit.URLUtil

import java.io.File
import java.net.URL

/**
 * Downloads the "url" extra into cacheDir and reports to the "receiver" extra (a DownloadReceiver):
 * the percentage as it goes, then 100 with the file name.
 */
class DownloadService : IntentService("DownloadService") {

    override fun onHandleIntent(intent: Intent?) {
        val url = intent!!.getStringExtra("url").toString()
        val receiver = intent.getParcelableExtra<ResultReceiver>("receiver")!!
        val connection = URL(url).openConnection()
        val fileName = URLUtil.guessFileName(url, connection.getHeaderField("Content-Disposition"), connection.contentType)
        // contentLengthLong is -1 when no length is known; progress then stays 0, so only the
        // first 0 and the final 100 reach the receiver.
        val total = connection.contentLengthLong
        var done = 0L
        var reported = 0
        receiver.send(reported, Bundle())
        connection.getInputStream().use { input ->
            File(cacheDir, fileName).outputStream().use { output ->
                val buffer = ByteArray(8192)
                var read = input.read(buffer)
                while (read >= 0) {
                    output.write(buffer, 0, read)
                    done += read
                    val progress = if (total > 0) (done * 100 / total).toInt() else 0
                    // A percentage is sent only when it changes and is below 100, e.g. 4096 of
                    // 8192 bytes gives 50 once; 100 is left for the final report.
                    if (progress in 0..99 && progress != reported) {
                        reported = progress
                        receiver.send(progress, Bundle())
                    }
                    read = input.read(buffer)
                }
            }
        }
        val result = Bundle()
        result.putString(DownloadReceiver.FILE_NAME, fileName)
        receiver.send(100, result)
    }
}
