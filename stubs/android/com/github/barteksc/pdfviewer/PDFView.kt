// Stand-in for the PDF viewer library's PDFView: the served one renders through Android-native
// pdfium, which can't run on the JVM host. This one opens the file with PDFBox, counts its pages
// and shows that count as text; a file that is not a PDF goes to the error listener.
package com.github.barteksc.pdfviewer

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView

import com.github.barteksc.pdfviewer.listener.OnErrorListener
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener
import com.github.barteksc.pdfviewer.listener.OnPageErrorListener

import java.io.File

import org.apache.pdfbox.Loader

class PDFView(context: Context, attrs: AttributeSet?) : TextView(context, attrs) {

    var pageCount = 0
        private set

    fun fromFile(file: File): Configurator = Configurator(file)

    fun recycle() {
        pageCount = 0
        text = ""
    }

    inner class Configurator(private val file: File) {
        private var onError: OnErrorListener? = null
        private var onLoad: OnLoadCompleteListener? = null
        private var defaultPage = 0

        fun swipeHorizontal(swipeHorizontal: Boolean): Configurator = this

        fun defaultPage(page: Int): Configurator {
            defaultPage = page
            return this
        }

        fun onError(listener: OnErrorListener): Configurator {
            onError = listener
            return this
        }

        fun onPageError(listener: OnPageErrorListener): Configurator = this

        fun onLoad(listener: OnLoadCompleteListener): Configurator {
            onLoad = listener
            return this
        }

        fun load() {
            try {
                pageCount = Loader.loadPDF(file).use { it.numberOfPages }
            } catch (e: Exception) {
                onError?.onError(e)
                return
            }
            text = "PDF: ${file.name}\npage ${defaultPage + 1} of $pageCount"
            onLoad?.loadComplete(pageCount)
        }
    }
}
