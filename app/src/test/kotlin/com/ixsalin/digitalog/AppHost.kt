package com.ixsalin.digitalog

import android.app.Activity
import android.app.IntentService
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.provider.MediaStore
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.Spinner

import androidx.recyclerview.widget.RecyclerView

import backendstub.BackendServer
import backendstub.Store

import com.squareup.picasso.PicassoProvider

import java.net.URL
import java.time.Duration

import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The host side of the tests: the backend stand-in of stubs/backend on this machine, with the
 * app's base-URL setting pointed at it, and a wait that runs the main looper.
 */
object AppHost {
    val backend: BackendServer get() = server ?: start(0)

    private var server: BackendServer? = null

    private fun start(port: Int): BackendServer {
        // Retrofit 2.9 posts callbacks to the main looper only when java.vm.name is "Dalvik"; its
        // Platform is chosen once, when the class loads in this sandbox.
        val vmName = System.getProperty("java.vm.name")
        System.setProperty("java.vm.name", "Dalvik")
        try {
            retrofit2.Retrofit.Builder()
        } finally {
            System.setProperty("java.vm.name", vmName)
        }
        return BackendServer(port).start().also {
            server = it
            System.setProperty("digitalog.base_url", it.baseUrl)
        }
    }

    /** Runs the block with the backend unreachable, then brings it back on the same port. */
    fun offline(block: () -> Unit) {
        val port = URL(backend.baseUrl).port
        backend.stop()
        try {
            block()
        } finally {
            start(port)
        }
    }

    /**
     * A fresh backend store from the seed file and an empty route log, and the app's content
     * providers started as Android starts them (Robolectric leaves that to the test).
     */
    fun reset(): BackendServer {
        Robolectric.setupContentProvider(PicassoProvider::class.java, "com.ixsalin.digitalog.com.squareup.picasso")
        backend.store = Store.load()
        backend.routes.clear()
        backend.failing.clear()
        return backend
    }

    /** Runs the main looper until the condition holds (network replies arrive on other threads). */
    fun waitFor(what: String, condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 15_000
        while (!condition()) {
            if (System.currentTimeMillis() > deadline) fail("timed out waiting for $what")
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(5)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** A camera app on the device, for the screens that take photos. */
    fun installCamera() {
        val camera = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "com.example.camera"; name = "Camera" } }
        shadowOf(RuntimeEnvironment.getApplication().packageManager).addResolveInfoForIntent(Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera)
    }

    /**
     * Runs a service the app started, as Android would. Robolectric's ResultReceiver calls back on
     * the sending thread instead of posting to the receiver's handler, so the service's work is run
     * here, on the main thread, where Android delivers DownloadReceiver's reports.
     */
    fun runIntentService(service: Class<out IntentService>, intent: Intent) {
        val created = Robolectric.buildService(service, intent).create().get()
        val work = IntentService::class.java.getDeclaredMethod("onHandleIntent", Intent::class.java)
        work.isAccessible = true
        work.invoke(created, intent)
    }

    /**
     * Runs the asset picker that the caller started for a result, as a user would: the category,
     * a search, a tap on the one asset found; its result goes back to the caller.
     */
    fun pickAsset(caller: Activity, term: String, category: String) {
        val request = shadowOf(caller).nextStartedActivityForResult
        val controller = Robolectric.buildActivity(AssetSelectActivity::class.java, request.intent)
        shadowOf(controller.get()).setCallingActivity(caller.componentName)
        val picker = controller.setup().get()
        waitFor("sub-categories") { entries(picker.findViewById(R.id.SubCategory)).size > 1 }
        select(picker.findViewById(R.id.Category), category)
        picker.findViewById<EditText>(R.id.editTextVehicleNumber).setText(term)
        picker.findViewById<View>(R.id.buttonSearch).performClick()
        waitFor("assets") { picker.list.size == 1 }
        rows(picker.findViewById(R.id.RecyclerView1)).single().findViewById<View>(R.id.CardView1).performClick()
        shadowOf(caller).receiveResult(request.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
    }

    /** Runs the main looper for a while, for replies that may still be on their way. */
    fun settle(millis: Long = 300) {
        val end = System.currentTimeMillis() + millis
        waitFor("nothing") { System.currentTimeMillis() > end }
    }

    /** Lays the list out on a tall screen and returns its rows in adapter order. */
    fun rows(list: RecyclerView): List<View> {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 20000)
        return (0 until list.adapter!!.itemCount).map { list.findViewHolderForAdapterPosition(it)!!.itemView }
    }

    fun entries(spinner: Spinner): List<String> = (0 until spinner.adapter.count).map { spinner.adapter.getItem(it).toString() }

    /** Picks an entry as a user would, and lets the spinner report it. */
    fun select(spinner: Spinner, entry: String) {
        spinner.setSelection(entries(spinner).indexOf(entry))
        shadowOf(Looper.getMainLooper()).idle()
    }
}
