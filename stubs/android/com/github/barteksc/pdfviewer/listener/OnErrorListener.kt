// Stand-in for the listener of the PDF viewer library (see PDFView.kt).
package com.github.barteksc.pdfviewer.listener

interface OnErrorListener {
    fun onError(t: Throwable?)
}
