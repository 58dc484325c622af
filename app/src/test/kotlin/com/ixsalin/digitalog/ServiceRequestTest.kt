/*
 * Drives the service request screens against the AppHost backend. It covers the filtered list and
 * the screens it opens, downloading and viewing a request's PDF, creating a request with
 * employees, location and photos, adding details to an existing request, and the error paths. Each
 * test starts with user id "1" and the camera permission already granted. Photos go through the
 * camera intent and upload as soon as they are taken, so tests wait on the adapter count or the
 * save button. Saves are checked through the toast, the finishing flag and the report the backend
 * store keeps per request.
 */
package com.ixsalin.digitalog

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.provider.MediaStore
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import co.whytecreations.famuzz.utils.defaultPrefs
import co.whytecreations.famuzz.utils.set

import com.google.gson.Gson
import com.ixsalin.digitalog.utl.DownloadService

import java.io.File

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Service requests: the list, a request's PDF, a new request and added details. */
@RunWith(RobolectricTestRunner::class)
class ServiceRequestTest {

    @Before
    fun setUp() {
        AppHost.reset()
        // Set before any activity is built, so every screen in a test sees the same user.
        defaultPrefs(RuntimeEnvironment.getApplication())["user_id"] = "1"
        // Granted up front so the add-photo click goes straight to the camera intent, which
        // takePhoto expects as the next started activity.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        AppHost.installCamera()
    }

    /**
     * Returns only once the list holds at least one request, then settles.
     */
    private fun openList(): ServiceRequestListActivity = Robolectric.buildActivity(ServiceRequestListActivity::class.java).setup().get().also { activity ->
        AppHost.waitFor("requests") { activity.list.isNotEmpty() }
        AppHost.settle()
    }

    private fun text(row: View, id: Int) = row.findViewById<TextView>(id).text.toString()

    /** Takes a photo with the camera app and waits for its upload. */
    private fun takePhoto(activity: Activity, photos: RecyclerView) {
        activity.findViewById<View>(R.id.AddDocument).performClick()
        val camera = shadowOf(activity).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.action)
        // The count is taken before the result is delivered, so the wait below ends exactly when
        // one new photo has been added.
        val count = photos.adapter!!.itemCount
        // The camera reply carries the picture as a Bitmap in the "data" extra, the thumbnail form
        // of ACTION_IMAGE_CAPTURE.
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, Intent().putExtra("data", Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888)))
        AppHost.waitFor("upload") { photos.adapter!!.itemCount == count + 1 }
    }

    @Test
    fun listShowsFilteredRequestsAndOpensNewRequestAndDetails() {
        val controller = Robolectric.buildActivity(ServiceRequestListActivity::class.java).setup()
        val activity = controller.get()
        AppHost.waitFor("requests") { activity.list.isNotEmpty() }
        AppHost.settle()
        // With the default filters exactly one request is listed; single() fails if there are
        // more.
        val row = AppHost.rows(activity.findViewById(R.id.RecyclerView1)).single()
        assertEquals("Admin User", text(row, R.id.textViewName))
        assertEquals("FL-0001 Toyota Electric forklift 1.5 t", text(row, R.id.TextViewAsset))
        assertEquals("2026-12-14", text(row, R.id.TextViewDate))
        assertEquals("1", text(row, R.id.TextViewNo))

        row.findViewById<View>(R.id.textViewAddnew).performClick()
        val details = shadowOf(activity).nextStartedActivity
        assertEquals(AddRequestActivity::class.java.name, details.component!!.className)
        // The details screen receives the request id, asset id and asset label as extras.
        assertEquals("1", details.getStringExtra("id"))
        assertEquals("4", details.getStringExtra("asset_id"))
        assertEquals("FL-0001 Toyota Electric forklift 1.5 t", details.getStringExtra("asset"))
        activity.findViewById<View>(R.id.buttonAdd).performClick()
        assertEquals(NewRequestActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        // a request saved meanwhile shows when the list is back on screen
        AppHost.backend.store.saveRequest("130", "1", "2", "5", backendstub.RequestDetails("Door seal torn", "", "1"))
        // Pausing and resuming the same activity makes the list load again, which brings in the
        // request saved just above.
        controller.pause().resume()
        AppHost.waitFor("reload") { activity.list.size == 2 }

        AppHost.select(activity.findViewById(R.id.Country), "\uD83C\uDDF8\uD83C\uDDE6 Saudi Arabia")
        // Picking a country stores its id under country_id at once. The search then finds no
        // requests and shows the status label instead of rows.
        assertEquals(114, defaultPrefs(activity).getInt("country_id", 0))
        activity.findViewById<View>(R.id.buttonSearch).performClick()
        AppHost.waitFor("no requests") { activity.findViewById<View>(R.id.StatusLabel).visibility == View.VISIBLE }
        assertEquals("No records found", text(activity.window.decorView, R.id.StatusLabel))
    }

    @Test
    fun requestPdfIsDownloadedAndOpenedThroughTheFileProvider() {
        val activity = openList()
        AppHost.rows(activity.findViewById(R.id.RecyclerView1))[0].findViewById<View>(R.id.textViewPDFbutton).performClick()
        // The loading dialog stays up while the download service has not run.
        assertTrue(activity.loadingDialog.isShowing)
        // The download is a started service with the PDF's URL in the "url" extra.
        // AppHost.runIntentService then runs that captured intent.
        val download = shadowOf(RuntimeEnvironment.getApplication()).nextStartedService
        assertEquals(AppHost.backend.baseUrl + "index.php?r=Apiservicerequest/generatepdf&id=1", download.getStringExtra("url"))
        AppHost.runIntentService(DownloadService::class.java, download)
        AppHost.settle(0)
        assertFalse(activity.loadingDialog.isShowing)
        val view = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals("application/pdf", view.type)
        // The file is served through the app's FileProvider under the downloads path, with read
        // permission granted to the viewing app.
        assertEquals("content://com.ixsalin.digitalog.fileprovider/downloads/service_request_1.pdf", view.data.toString())
        assertTrue(view.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        // ISO-8859-1 maps each byte to one char, so the PDF header can be compared as text.
        val pdf = File(activity.cacheDir, "service_request_1.pdf").readBytes()
        assertTrue(String(pdf, Charsets.ISO_8859_1).startsWith("%PDF-"))
    }

    @Test
    fun newRequestIsValidatedInOrderThenSavedAndListed() {
        val activity = Robolectric.buildActivity(NewRequestActivity::class.java).setup().get()
        // The toast is read straight after the click because these refusals are raised without any
        // backend call.
        fun save(): String? {
            activity.findViewById<View>(R.id.saveButton).performClick()
            return ShadowToast.getTextOfLatestToast()
        }
        // The checks run in order: asset, employee, country, then location.
        assertEquals("Select Asset", save())
        activity.findViewById<View>(R.id.TextViewasset).performClick()
        val asset = shadowOf(activity).nextStartedActivityForResult
        assertEquals(AssetSelectActivity::class.java.name, asset.intent.component!!.className)
        // A cancelled asset picker leaves the asset unset, so the same refusal repeats.
        shadowOf(activity).receiveResult(asset.intent, Activity.RESULT_CANCELED, null)
        assertEquals("Select Asset", save())
        activity.findViewById<View>(R.id.TextViewassetLabel).performClick()
        AppHost.pickAsset(activity, "FL-0001", "All Category")
        // The asset text is built from the picked asset's fields, joined by dashes.
        assertEquals("FL-0001-Electric forklift 1.5 t-Toyota Forklift-5", activity.findViewById<TextView>(R.id.TextViewasset).text.toString())

        assertEquals("Select Employee", save())
        activity.findViewById<View>(R.id.employee_select).performClick()
        val employees = shadowOf(activity).nextStartedActivityForResult
        // The employee picker opens in multi-select mode and answers with the chosen employees as
        // a JSON list under listJson.
        assertEquals("Y", employees.intent.getStringExtra("MULTI"))
        val picked = AppHost.backend.store.searchEmployees("", "130", "1")
        shadowOf(activity).receiveResult(employees.intent, Activity.RESULT_OK, Intent().putExtra("listJson", Gson().toJson(picked)))
        val notified = activity.findViewById<RecyclerView>(R.id.EmployeeSelect)
        assertEquals(listOf("E101-Ahmed Khan", "E105-Fatima Ali"), AppHost.rows(notified).map { text(it, R.id.name) })
        // A row's close button removes that employee, so only the second one is notified.
        AppHost.rows(notified)[0].findViewById<View>(R.id.close).performClick()
        assertEquals(listOf("E105-Fatima Ali"), AppHost.rows(notified).map { text(it, R.id.name) })

        assertEquals("Select Country", save())
        AppHost.select(activity.findViewById(R.id.Country), "\uD83C\uDDE6\uD83C\uDDEA United Arab Emirates")
        assertEquals("Select Location", save())
        AppHost.select(activity.findViewById(R.id.Location), "DIP - W/H")

        val photos = activity.findViewById<RecyclerView>(R.id.RecyclerViewImage)
        takePhoto(activity, photos)
        takePhoto(activity, photos)
        // Tapping a photo tile asks before removing it. Confirming drops the second photo, which
        // leaves one entry in imglist.
        AppHost.rows(photos)[1].findViewById<View>(R.id.imageView3).performClick()
        val remove = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Do you want to remove this image?", shadowOf(remove).message.toString())
        remove.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        AppHost.settle(0)
        assertEquals(1, activity.imglist.size)
        activity.findViewById<EditText>(R.id.RequestDeatils).setText("Mast chain is noisy")

        ShadowToast.reset()
        activity.findViewById<View>(R.id.saveButton).performClick()
        AppHost.waitFor("save") { activity.isFinishing }
        // The toast starts with the new request's number, 2, matching the ids the list shows
        // afterwards.
        assertEquals("2# Service Requested Saved", ShadowToast.getTextOfLatestToast())
        val report = AppHost.backend.store.requestReport("2")!!.joinToString("\n")
        assertTrue(report, report.contains("Notified: E105-Fatima Ali"))
        // The report links the details text to the user and names the file of the one photo kept.
        assertTrue(report, report.contains("Admin User: Mast chain is noisy  [photos: " + activity.imglist[0].fileName + "]"))

        val list = openList()
        assertEquals(listOf("1", "2"), list.list.map { it.id })
    }

    @Test
    fun serverErrorsAreReportedAndTheFormsKeptForAnotherTry() {
        // With every service request route failing, the list shows the connection error and hides
        // its progress bar.
        AppHost.backend.failing.addAll(listOf("apiservicerequest/getlist", "apiservicerequest/Fileupload", "apiservicerequest/save", "apiservicerequest/SaveDetails"))
        val list = Robolectric.buildActivity(ServiceRequestListActivity::class.java).setup().get()
        AppHost.waitFor("error") { list.findViewById<View>(R.id.StatusLabel).visibility == View.VISIBLE }
        assertEquals("Error in connecting server.", text(list.window.decorView, R.id.StatusLabel))
        assertEquals(View.GONE, list.findViewById<View>(R.id.Progressbar1).visibility)

        // The save button is disabled while a photo uploads and enabled again when the upload
        // ends; a failed upload adds nothing to imglist.
        fun failedPhoto(activity: Activity) {
            activity.findViewById<View>(R.id.AddDocument).performClick()
            val camera = shadowOf(activity).nextStartedActivityForResult
            shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)))
            AppHost.waitFor("upload") { activity.findViewById<View>(R.id.saveButton).isEnabled }
        }
        fun save(activity: Activity): String? {
            ShadowToast.reset()
            activity.findViewById<View>(R.id.saveButton).performClick()
            // Waiting for both the toast and the re-enabled button ensures the failed save has
            // fully ended before the next step.
            AppHost.waitFor("save") { ShadowToast.getLatestToast() != null && activity.findViewById<View>(R.id.saveButton).isEnabled }
            return ShadowToast.getTextOfLatestToast()
        }
        // a new request for an asset the backend no longer has; the employee picker backed out of
        val activity = Robolectric.buildActivity(NewRequestActivity::class.java).setup().get()
        activity.findViewById<View>(R.id.TextViewassetLabel).performClick()
        val asset = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(asset.intent, Activity.RESULT_OK, Intent().putExtra("id", "99").putExtra("Vehicle_num", "FL-0099"))
        activity.findViewById<View>(R.id.employee_select).performClick()
        val cancelled = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(cancelled.intent, Activity.RESULT_CANCELED, null)
        assertEquals("Select Employee", save(activity))
        activity.findViewById<View>(R.id.employee_select).performClick()
        val employees = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(employees.intent, Activity.RESULT_OK, Intent().putExtra("listJson", Gson().toJson(AppHost.backend.store.searchEmployees("Fatima", "0", ""))))
        AppHost.select(activity.findViewById(R.id.Country), "\uD83C\uDDE6\uD83C\uDDEA United Arab Emirates")
        AppHost.select(activity.findViewById(R.id.Location), "DIP - W/H")
        failedPhoto(activity)
        assertEquals(0, activity.imglist.size)
        assertEquals("Error in saving", save(activity))
        // Even with the save route allowed again, the request is not saved and the form stays open
        // for another try.
        AppHost.backend.failing.remove("apiservicerequest/save")
        assertEquals("Error in saving", save(activity))
        assertFalse(activity.isFinishing)

        val intent = Intent(RuntimeEnvironment.getApplication(), AddRequestActivity::class.java)
            .putExtra("id", "1").putExtra("asset_id", "4").putExtra("asset", "FL-0001 Toyota Electric forklift 1.5 t")
        val details = Robolectric.buildActivity(AddRequestActivity::class.java, intent).setup().get()
        failedPhoto(details)
        assertEquals(0, details.imglist.size)
        details.findViewById<EditText>(R.id.EditTextdetails).setText("Hose replaced")
        // The details screen reports its failure with its own message and also stays open.
        assertEquals("Failed to saved detials", save(details))
        assertFalse(details.isFinishing)
    }

    @Test
    fun detailsAreAddedToTheRequestOnlyWhenWritten() {
        val intent = Intent(RuntimeEnvironment.getApplication(), AddRequestActivity::class.java)
            .putExtra("id", "1").putExtra("asset_id", "4").putExtra("asset", "FL-0001 Toyota Electric forklift 1.5 t")
        val activity = Robolectric.buildActivity(AddRequestActivity::class.java, intent).setup().get()
        assertEquals("FL-0001 Toyota Electric forklift 1.5 t", activity.findViewById<TextView>(R.id.TextViewAssetName).text.toString())
        activity.findViewById<View>(R.id.saveButton).performClick()
        assertEquals("Details is empty", ShadowToast.getTextOfLatestToast())
        // An empty details field is refused before any call, so no route reaches the backend.
        assertEquals(emptyList<String>(), AppHost.backend.routes)

        takePhoto(activity, activity.findViewById(R.id.RecyclerViewImage))
        // the gallery shows the uploaded photo, fetched from the backend
        val tile = AppHost.rows(activity.findViewById(R.id.RecyclerViewImage))[0].findViewById<ImageView>(R.id.imageView3)
        // A width of 32 matches the bitmap takePhoto sends.
        AppHost.waitFor("photo") { (tile.drawable as? BitmapDrawable)?.bitmap?.width == 32 }
        activity.findViewById<EditText>(R.id.EditTextdetails).setText("Hose replaced")
        activity.findViewById<View>(R.id.saveButton).performClick()
        AppHost.waitFor("save") { activity.isFinishing }
        assertEquals("Request Details Saved", ShadowToast.getTextOfLatestToast())
        val report = AppHost.backend.store.requestReport("1")!!
        // The details are added as the last line of the request's report, together with the
        // photo's file name.
        assertTrue(report.last(), report.last().endsWith("Admin User: Hose replaced  [photos: " + activity.imglist[0].fileName + "]"))
    }
}
