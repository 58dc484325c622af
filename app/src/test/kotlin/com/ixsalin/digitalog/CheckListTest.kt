package com.ixsalin.digitalog

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.provider.MediaStore
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.ToggleButton

import java.net.URL

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class CheckListTest {

    @Before
    fun setUp() {
        AppHost.reset()
        AppHost.installCamera()
    }

    /** As the asset list's checklist link opens it for DXB-1001 (a truck). */
    private fun open(): CheckList {
        val intent = Intent(RuntimeEnvironment.getApplication(), CheckList::class.java).putExtra("id", "1")
            .putExtra("Vehicle_num", "DXB-1001").putExtra("description", "3 ton box truck").putExtra("name", "Isuzu Truck").putExtra("type", "1")
        val activity = Robolectric.buildActivity(CheckList::class.java, intent).setup().get()
        AppHost.waitFor("questions and last answers") {
            activity.list.isNotEmpty() && activity.findViewById<TextView>(R.id.textViewCheckDate).text.isNotEmpty()
        }
        return activity
    }

    @Test
    fun answersAndAPhotoAreSavedAndShownAsTheLastAnswers() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        val activity = open()
        assertEquals("Checklist Isuzu Truck", activity.title.toString())
        assertEquals("No Records found", activity.findViewById<TextView>(R.id.textViewCheckDate).text.toString())
        val rows = AppHost.rows(activity.findViewById(R.id.RecyclerView1))
        assertEquals(listOf("Tyres in good condition?", "Brakes working?", "Lights and indicators working?"),
            rows.map { it.findViewById<TextView>(R.id.TextViewQuiestion).text.toString() })
        rows[1].findViewById<ToggleButton>(R.id.yesorno).performClick()
        rows[1].findViewById<EditText>(R.id.EditViewRemark).setText("Pads worn")

        AppHost.rows(activity.findViewById(R.id.RecyclerViewImage))[0].findViewById<View>(R.id.imageView3).performClick()
        val camera = shadowOf(activity).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.action)
        val photo = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888)
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, Intent().putExtra("data", photo))
        AppHost.waitFor("upload") { activity.imglist.size == 2 && activity.imglist[1].fileName.isNotEmpty() }
        val uploaded = activity.imglist[1].fileName
        assertEquals("dailychecklist/$uploaded", activity.imglist[1].url)
        assertTrue(URL(AppHost.backend.baseUrl + "/dailychecklist/" + uploaded).readBytes().isNotEmpty())

        activity.findViewById<View>(R.id.saveButton).performClick()
        AppHost.waitFor("save") { activity.isFinishing }
        assertEquals("Checklist Saved", ShadowToast.getTextOfLatestToast())

        val again = open()
        assertTrue(again.findViewById<TextView>(R.id.textViewCheckDate).text.startsWith(backendstub.today()))
        val last = AppHost.rows(again.findViewById(R.id.RecyclerViewPrev))
        assertEquals(listOf("Yes", "No", "Yes"), last.map { it.findViewById<TextView>(R.id.yesorno).text.toString() })
        assertEquals("Pads worn", last[1].findViewById<TextView>(R.id.EditViewRemark).text.toString())
        assertEquals(View.GONE, last[0].findViewById<View>(R.id.EditViewRemark).visibility)
        assertEquals(listOf(uploaded), again.imglist_prev.map { it.fileName })
    }

    @Test
    fun cameraPermissionIsAskedBeforeTheCameraOpens() {
        val activity = open()
        AppHost.rows(activity.findViewById(R.id.RecyclerViewImage))[0].findViewById<View>(R.id.imageView3).performClick()
        assertEquals(listOf(Manifest.permission.CAMERA), shadowOf(activity).lastRequestedPermission.requestedPermissions.toList())
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(activity).nextStartedActivity.action)
        assertNull(shadowOf(activity).nextStartedActivity)
    }
}
