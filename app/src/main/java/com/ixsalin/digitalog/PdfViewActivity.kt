/*
 * Downloads a PDF through DownloadService and shows it in a PDFView, letting the user confirm it
 * was read. onCreate reads the url, packing_id and title extras. It then starts the service with a
 * DownloadReceiver whose callback, on status 100, opens the named file from cacheDir. A successful
 * load reveals the checkbox, and ticking it returns RESULT_OK with packing_id and title to the
 * caller and closes the screen. A document load error shows a toast and finishes without a result.
 */
package com.ixsalin.digitalog

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.CheckBox
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.ixsalin.digitalog.utl.DownloadReceiver
import com.ixsalin.digitalog.utl.DownloadService

import com.github.barteksc.pdfviewer.listener.OnErrorListener
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener
import com.github.barteksc.pdfviewer.listener.OnPageErrorListener

import es.dmoral.toasty.Toasty

import java.io.File

class PdfViewActivity : AppCompatActivity() {
    /**
     * Kept from the launching intent so it can be sent back in the result.
     */
    var packing_id=""
    // Getter renamed so it does not clash with Activity.getTitle()
    @get:JvmName("getTitle_2")
    var title=""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pdf_view)
        setIntent(intent);
        packing_id=intent.getStringExtra("packing_id").toString()
        title=intent.getStringExtra("title").toString()
        val url=intent.getStringExtra("url").toString()
        findViewById<TextView>(R.id.textViewLoading).text=("Loading : $title")
        // This local intent shadows Activity.intent. The checkbox listener below therefore adds
        // its extras to this service intent and returns it as the result, with the url and
        // receiver extras still inside.
        val intent= Intent(this, DownloadService::class.java)
        intent.putExtra("url",url)
        // Handler() is built on the main thread here, so it is tied to the main looper.
        intent.putExtra("receiver",
            DownloadReceiver(Handler(), object : DownloadReceiver.DownloadCallback {
                override fun onDownloadComplete(status:Int, message:String) {
                    // Only status 100 leads to rendering, with message used as a file name under
                    // cacheDir. Any other status leaves the loading text and progress bar in
                    // place.
                    if (status ==100) {
                        System.out.println("completed")
                        // recycle() clears whatever document the view held before the new file is
                        // loaded.
                        findViewById<com.github.barteksc.pdfviewer.PDFView>(R.id.pdfView).recycle()
                        findViewById<com.github.barteksc.pdfviewer.PDFView>(R.id.pdfView)
                            .fromFile(File(cacheDir, message))
                            .swipeHorizontal(false)
                            .defaultPage(0)
                            .onError(object : OnErrorListener{
                                override fun onError(t: Throwable?) {
                                   onLoadingError()
                                }
                            })
                            .onPageError(object: OnPageErrorListener {
                               // Errors on single pages are only logged, and the rest of the
                               // document stays open.
                               override fun onPageError(page:Int , t: Throwable?) {
                                    System.out.println("error page")
                                }
                            })
                        .onLoad(object: OnLoadCompleteListener {
                            override fun loadComplete(p0: Int) {
                                onCompleted()
                            }

                        })

                            .load()

                    }
                }

            })
        )

        startService(intent)
        findViewById<CheckBox>(R.id.checkBox1).setOnClickListener(object:View.OnClickListener{
            override fun onClick(p0: View?) {
                 // Unchecking the box does nothing; only a tick returns the result.
                 if (findViewById<CheckBox>(R.id.checkBox1).isChecked){
                     intent.putExtra("packing_id",packing_id)
                     intent.putExtra("title",title)
                     intent.putExtra("type", "1")
                     setResult(Activity.RESULT_OK,intent)
                     finish()
                 }
            }

        })
    }
    private fun onCompleted(){
        findViewById<TextView>(R.id.textViewLoading).text=title
        findViewById<CheckBox>(R.id.checkBox1).visibility=View.VISIBLE
        findViewById<ProgressBar>(R.id.progressBar).visibility=View.GONE
    }

    /**
     * Finishing here sets no result, so the caller's onActivityResult does not open
     * SaveSopActivity.
     */
    private fun onLoadingError(){
        Toasty.error(this@PdfViewActivity,"Error on loading PDF",Toasty.LENGTH_LONG)
            .show();
        finish()
    }
}
