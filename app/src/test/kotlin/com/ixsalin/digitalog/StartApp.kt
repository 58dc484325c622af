/*
 * Launches LoginActivity under Robolectric, makes it visible and idles the main looper, then
 * prints the visible view tree with resource names, texts and hints. A PNG of the window is saved
 * only when the robolectric.graphicsMode property names native graphics.
 */
package com.ixsalin.digitalog

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import java.io.File

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * The start command (start.sh, not part of the test run): Android's part is played by
 * Robolectric, which launches the launcher activity, LoginActivity, against the backend stand-in.
 * Prints the views on screen and, where graphics are native (x86_64), saves a PNG of the screen.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {

    @Test
    fun launchLoginActivity() {
        println("Backend stand-in: " + AppHost.backend.baseUrl)
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().visible().get()
        shadowOf(Looper.getMainLooper()).idle()
        val root = activity.window.decorView
        println("On screen: " + activity.javaClass.simpleName + " \"" + activity.supportActionBar?.title + "\"")
        printViews(root, "  ")
        // The property is compared with the enum's name, so it must read exactly NATIVE for the
        // screenshot branch to run.
        if (GraphicsMode.Mode.NATIVE.name == System.getProperty("robolectric.graphicsMode")) {
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            val out = File(System.getProperty("user.dir"), "target/screenshots/login.png")
            out.parentFile.mkdirs()
            out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("Screenshot: " + out.absolutePath)
        } else {
            println("Screenshot: not taken (this machine's Robolectric draws natively on x86_64 only)")
        }
    }

    private fun printViews(view: View, indent: String) {
        // A view that isn't shown is skipped together with its whole subtree.
        if (!view.isShown) return
        // id > 0 skips views without an id (View.NO_ID is -1); runCatching covers ids that have no
        // resource entry, for which getResourceEntryName throws.
        val id = if (view.id > 0) runCatching { view.resources.getResourceEntryName(view.id) }.getOrNull() else null
        // Only TextViews get a text part, and the hint is added only when it isn't null.
        val text = (view as? TextView)?.let { " text=\"" + it.text + "\"" + (if (it.hint != null) " hint=\"" + it.hint + "\"" else "") } ?: ""
        println(indent + view.javaClass.simpleName + (if (id != null) " #$id" else "") + text)
        if (view is ViewGroup) {
            // Each level of nesting adds two spaces to the indent.
            for (i in 0 until view.childCount) printViews(view.getChildAt(i), "$indent  ")
        }
    }
}
