/*
 * Drives the SOP screens under Robolectric against AppHost's backend: the menu, the packing brand
 * and IMS type lists with their items, the PDF and video viewers, the download service, and the
 * screen that records who viewed a media item. Most tests build an activity, then wait with
 * AppHost.waitFor until data has arrived over the network. They click rows found through
 * AppHost.rows and read the intents the activity started from its shadow. Errors are caused by
 * adding route names to AppHost.backend.failing or by running inside AppHost.offline, and are
 * checked through the latest toast. That toast is reset before each step so an older one can't end
 * the wait.
 */
package com.ixsalin.digitalog

import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.github.barteksc.pdfviewer.PDFView
import com.ixsalin.digitalog.utl.DownloadReceiver
import com.ixsalin.digitalog.utl.DownloadService
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView

import java.io.File

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The SOP screens: menu, packing SOPs, IMS documents, the two viewers and recording a viewing. */
@RunWith(RobolectricTestRunner::class)
class SopTest {

    /**
     * Tests such as viewingIsRecordedOnlyForAKnownEmployeeCode expect AppHost.backend.routes to be
     * empty when they start, so this reset must run before each test and clear what earlier tests
     * recorded.
     */
    @Before
    fun setUp() {
        AppHost.reset()
    }

    /**
     * Reads the name text of every row that AppHost.rows gives for the list, in row order, so a
     * test can compare the rows with a plain list of strings.
     */
    private fun names(list: RecyclerView) = AppHost.rows(list).map { it.findViewById<TextView>(R.id.TextView_name).text.toString() }

    /** A viewer's RESULT_OK opens SaveSopActivity for that media. */
    private fun assertViewingIsRecordedAfter(activity: Activity, viewer: Intent) {
        // Builds the result the way a viewer returns it, with the same packing_id and title it was
        // started with; receiveResult then hands it to the activity as if that viewer had
        // finished.
        val result = Intent().putExtra("packing_id", viewer.getStringExtra("packing_id")).putExtra("title", viewer.getStringExtra("title"))
        shadowOf(activity).receiveResult(viewer, Activity.RESULT_OK, result)
        val save = shadowOf(activity).nextStartedActivity
        assertEquals(SaveSopActivity::class.java.name, save.component!!.className)
        assertEquals(viewer.getStringExtra("packing_id"), save.getStringExtra("packing_id"))
        assertEquals(viewer.getStringExtra("title"), save.getStringExtra("title"))
        // Type "1" is expected both after the PDF of a packing item and after the video of an IMS
        // item, so the helper checks it whichever viewer was used.
        assertEquals("1", save.getStringExtra("type"))
    }

    @Test
    fun sopMenuOpensPackingSopsAndImsDocuments() {
        // setup() takes the activity through create, start and resume, so its click listeners are
        // in place before the cards are clicked; nextStartedActivity also removes each intent from
        // the shadow's queue, so the second read sees only the second click.
        val activity = Robolectric.buildActivity(SOPMainActivity::class.java).setup().get()
        activity.findViewById<View>(R.id.card_ic_package).performClick()
        assertEquals(PackingBrandActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        activity.findViewById<View>(R.id.card_ims_display).performClick()
        assertEquals(ImsTypeActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun packingBrandOpensItsItemsAndTheirViewers() {
        val activity = Robolectric.buildActivity(PackingBrandActivity::class.java).setup().get()
        // The brand list fills asynchronously, so the test waits for both brands before reading
        // rows, then waits until each row's image view has a drawable.
        AppHost.waitFor("brands") { activity.packingBrandList.size == 2 }
        val brands = AppHost.rows(activity.findViewById(R.id.brand_recyle_view))
        AppHost.waitFor("brand images") { brands.all { it.findViewById<ImageView>(R.id.imageView).drawable != null } }

        // Opening a brand hides the brand list and shows its items in item_recyle_view; the back
        // button below must undo both.
        brands[0].findViewById<View>(R.id.imageView).performClick()
        assertEquals(View.GONE, activity.findViewById<View>(R.id.brand_recyle_view).visibility)
        AppHost.waitFor("items") { activity.packingItemList.size == 2 }
        val items = activity.findViewById<RecyclerView>(R.id.item_recyle_view)
        assertEquals(listOf("Carton packing", "Pallet wrapping"), names(items))

        AppHost.rows(items)[0].findViewById<View>(R.id.packing_item_card).performClick()
        // Item viewers are started for a result, so they are read with
        // nextStartedActivityForResult; the first item is a document whose URL is baseUrl plus
        // sop/ plus its id, here sop/1.pdf.
        val pdf = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(PdfViewActivity::class.java.name, pdf.component!!.className)
        assertEquals(AppHost.backend.baseUrl + "sop/1.pdf", pdf.getStringExtra("url"))
        assertViewingIsRecordedAfter(activity, pdf)

        AppHost.rows(items)[1].findViewById<View>(R.id.packing_item_card).performClick()
        // The second item is a video, so YoutubeViewActivity gets its key extra instead of a URL.
        val video = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(YoutubeViewActivity::class.java.name, video.component!!.className)
        assertEquals("pallet-wrap-01", video.getStringExtra("key"))

        activity.findViewById<View>(R.id.buttonBackButton).performClick()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.brand_recyle_view).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.card_package_item).visibility)
    }

    @Test
    fun aFailedLoadIsReported() {
        // With the network off, the brand list itself can't load, and the activity must still
        // report this with a toast.
        AppHost.offline {
            Robolectric.buildActivity(PackingBrandActivity::class.java).setup()
            AppHost.waitFor("error") { ShadowToast.getLatestToast() != null }
            assertEquals("Error on loading", ShadowToast.getTextOfLatestToast())
        }
        // server errors on the lists, then on a brand's or a type's items
        AppHost.backend.failing.addAll(listOf("Apiv1user/PackingBrand", "Apiv1user/ImsDocumentType"))
        // Here each screen's own list route fails; ShadowToast is reset first so the toast from
        // the previous screen can't end the wait.
        for (screen in listOf(PackingBrandActivity::class.java, ImsTypeActivity::class.java)) {
            ShadowToast.reset()
            Robolectric.buildActivity(screen).setup()
            AppHost.waitFor("error") { ShadowToast.getLatestToast() != null }
            assertEquals("Error on loading", ShadowToast.getTextOfLatestToast())
        }
        // The list routes are cleared before the item routes are made to fail, so both lists load
        // and only the click on a row's image fails.
        AppHost.backend.failing.clear()
        AppHost.backend.failing.addAll(listOf("Apiv1user/PackingFromBrand", "Apiv1user/ImsItem"))
        val brands = Robolectric.buildActivity(PackingBrandActivity::class.java).setup().get()
        val types = Robolectric.buildActivity(ImsTypeActivity::class.java).setup().get()
        AppHost.waitFor("brands and types") { brands.packingBrandList.size == 2 && types.imsTypeList.size == 2 }
        for ((list, view) in listOf(brands to R.id.brand_recyle_view, types to R.id.ims_type_recyle_view)) {
            ShadowToast.reset()
            AppHost.rows(list.findViewById(view))[0].findViewById<View>(R.id.imageView).performClick()
            AppHost.waitFor("error") { ShadowToast.getLatestToast() != null }
            assertEquals("Error on loading", ShadowToast.getTextOfLatestToast())
        }
    }

    @Test
    fun imsTypeOpensItsDocumentsAndVideos() {
        val activity = Robolectric.buildActivity(ImsTypeActivity::class.java).setup().get()
        AppHost.waitFor("types") { activity.imsTypeList.size == 2 }
        AppHost.rows(activity.findViewById(R.id.ims_type_recyle_view))[1].findViewById<View>(R.id.imageView).performClick()
        AppHost.waitFor("items") { activity.imsItemList.size == 2 }
        val items = activity.findViewById<RecyclerView>(R.id.item_recyle_view)
        assertEquals(listOf("Fire drill", "Manual handling procedure"), names(items))

        AppHost.rows(items)[0].findViewById<View>(R.id.packing_item_card).performClick()
        val video = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(YoutubeViewActivity::class.java.name, video.component!!.className)
        assertEquals("fire-drill-01", video.getStringExtra("key"))
        // IMS items travel under the same packing_id extra as packing items; here the item id is
        // 12.
        assertEquals("12", video.getStringExtra("packing_id"))
        assertViewingIsRecordedAfter(activity, video)
    }

    private fun viewPdf(url: String): PdfViewActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), PdfViewActivity::class.java)
            .putExtra("url", url).putExtra("packing_id", "1").putExtra("title", "Carton packing")
        val activity = Robolectric.buildActivity(PdfViewActivity::class.java, intent).setup().get()
        // Until the file has loaded, the title carries the "Loading : " prefix; after loading it
        // shows the title alone, as checked in the next test.
        assertEquals("Loading : Carton packing", activity.findViewById<TextView>(R.id.textViewLoading).text.toString())
        // Android runs the started service; here the host does
        val download = shadowOf(RuntimeEnvironment.getApplication()).nextStartedService
        assertEquals(DownloadService::class.java.name, download.component!!.className)
        AppHost.runIntentService(DownloadService::class.java, download)
        return activity
    }

    @Test
    fun pdfViewerDownloadsAndShowsThePdfAndTickingReturnsIt() {
        val activity = viewPdf(AppHost.backend.baseUrl + "sop/1.pdf")
        val tick = activity.findViewById<CheckBox>(R.id.checkBox1)
        // The tick box turns visible only once the PDF has loaded, so its visibility is the signal
        // to wait for.
        AppHost.waitFor("pdf") { tick.visibility == View.VISIBLE }
        assertEquals(1, activity.findViewById<PDFView>(R.id.pdfView).pageCount)
        assertEquals("Carton packing", activity.findViewById<TextView>(R.id.textViewLoading).text.toString())
        assertEquals(View.GONE, activity.findViewById<View>(R.id.progressBar).visibility)
        // Ticking the box returns RESULT_OK with the packing_id and title the viewer was started
        // with, and finishes it; assertViewingIsRecordedAfter builds the same result.
        tick.performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals("1", shadowOf(activity).resultIntent.getStringExtra("packing_id"))
        assertEquals("Carton packing", shadowOf(activity).resultIntent.getStringExtra("title"))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun downloadServiceReportsPercentagesThenTheFileNameInCacheDir() {
        // Each callback is stored as a status and message pair; every report but the last carries
        // a percentage, and the last carries 100 and the saved file name.
        val reports = mutableListOf<Pair<Int, String>>()
        val receiver = DownloadReceiver(Handler(Looper.getMainLooper()), object : DownloadReceiver.DownloadCallback {
            override fun onDownloadComplete(status: Int, message: String) {
                reports.add(status to message)
            }
        })
        // The file name comes from the download, not from the URL: for id=1 the test expects
        // service_request_1.pdf in cacheDir, a name the URL itself doesn't contain.
        val url = AppHost.backend.baseUrl + "index.php?r=Apiservicerequest/generatepdf&id=1"
        val intent = Intent(RuntimeEnvironment.getApplication(), DownloadService::class.java).putExtra("url", url).putExtra("receiver", receiver)
        AppHost.runIntentService(DownloadService::class.java, intent)
        // The receiver's Handler is on the main looper, so its callbacks only land in reports once
        // the main looper is run here.
        AppHost.settle(0)
        val percentages = reports.dropLast(1).map { it.first }
        // Comparing with the sorted copy checks that the percentages never go down, while equal
        // neighbours pass: 0, 40, 40, 99 passes, and 0, 40, 20 fails; 100 is left for the final
        // report.
        assertTrue(percentages.isNotEmpty() && percentages == percentages.sorted() && percentages.all { it in 0..99 })
        assertEquals(100 to "service_request_1.pdf", reports.last())
        val file = File(RuntimeEnvironment.getApplication().cacheDir, "service_request_1.pdf")
        // copyOf(5) pads a shorter file with zero bytes, so a file under five bytes fails the
        // comparison instead of throwing.
        assertTrue(file.readBytes().copyOf(5).contentEquals("%PDF-".toByteArray()))
    }

    @Test
    fun aFileThatIsNotAPdfClosesTheViewer() {
        // A PNG URL downloads but can't be opened as a PDF, so the viewer shows an error toast and
        // finishes with RESULT_CANCELED.
        val activity = viewPdf(AppHost.backend.baseUrl + "images/brand_1.png")
        AppHost.waitFor("load error") { activity.isFinishing }
        assertEquals("Error on loading PDF", ShadowToast.getTextOfLatestToast())
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)
    }

    @Test
    fun videoViewerReturnsTheMediaWhenPlaybackEnds() {
        val intent = Intent(RuntimeEnvironment.getApplication(), YoutubeViewActivity::class.java)
            .putExtra("key", "fire-drill-01").putExtra("packing_id", "12").putExtra("title", "Fire drill")
        val activity = Robolectric.buildActivity(YoutubeViewActivity::class.java, intent).setup().get()
        // Playback runs to its end without user input, so the test only waits for the activity to
        // finish.
        AppHost.waitFor("end of video") { activity.isFinishing }
        assertEquals("Video fire-drill-01: ENDED", activity.findViewById<YouTubePlayerView>(R.id.youtube_player_view).text.toString())
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals("12", shadowOf(activity).resultIntent.getStringExtra("packing_id"))
        assertEquals("1", shadowOf(activity).resultIntent.getStringExtra("type"))
    }

    @Test
    fun viewingIsRecordedOnlyForAKnownEmployeeCode() {
        val intent = Intent(RuntimeEnvironment.getApplication(), SaveSopActivity::class.java)
            .putExtra("packing_id", "12").putExtra("title", "Fire drill").putExtra("type", "1")
        val activity = Robolectric.buildActivity(SaveSopActivity::class.java, intent).setup().get()
        assertEquals("Fire drill", activity.findViewById<TextView>(R.id.editView_video_name).text.toString())
        val code = activity.findViewById<EditText>(R.id.employee_code)
        val save = activity.findViewById<View>(R.id.saveButton)
        // Each lookup resets the toast, enters a code and clicks load, then waits for whatever
        // toast the lookup produces.
        fun lookUp(text: String) {
            ShadowToast.reset()
            code.setText(text)
            activity.findViewById<View>(R.id.loadButton).performClick()
            AppHost.waitFor("lookup") { ShadowToast.getLatestToast() != null }
        }
        lookUp("E1")
        assertEquals("Please enter a Valid employee code", ShadowToast.getTextOfLatestToast())
        // The lookup of E1 recorded no route at all, so that code is refused before the server is
        // asked.
        assertEquals(emptyList<String>(), AppHost.backend.routes)
        // E999 is looked up but matches no employee, and the save button stays hidden.
        lookUp("E999")
        assertEquals("Invalid Employee Code", ShadowToast.getTextOfLatestToast())
        assertEquals(View.GONE, save.visibility)
        AppHost.backend.failing.add("Apiv1user/employee")
        // A failing employee route gives the connection message, which differs from the
        // unknown-code one above; lowercase e101 is accepted once the route works again.
        lookUp("e101")
        assertEquals("Connecting to server failed. Try again", ShadowToast.getTextOfLatestToast())
        AppHost.backend.failing.clear()
        lookUp("e101")
        assertEquals("Ahmed Khan", activity.findViewById<TextView>(R.id.employee_name).text.toString())
        assertEquals(View.VISIBLE, save.visibility)

        AppHost.backend.failing.add("Apiv1user/SaveEmployeeMedia")
        ShadowToast.reset()
        save.performClick()
        // The wait ends when the save button is enabled again after the failed request, and the
        // activity stays open for the retry.
        AppHost.waitFor("error") { save.isEnabled }
        assertEquals("Error in saving", ShadowToast.getTextOfLatestToast())
        AppHost.backend.failing.clear()
        ShadowToast.reset()
        save.performClick()
        AppHost.waitFor("save") { activity.isFinishing }
        assertEquals("Saved", ShadowToast.getTextOfLatestToast())
        // Exactly one viewing must be stored, since only the second save succeeded; its fields are
        // media id 12, employee id 1 for code e101, and type 1.
        val view = AppHost.backend.store.mediaViews().single()
        assertEquals(listOf("12", "1", "1"), listOf(view.packing_id, view.emp_id, view.type))
    }
}
