/*
 * Robolectric tests of the CheckList screen for one truck, against the backend AppHost resets,
 * with a camera app registered. start() builds the screen from the extras the asset list would
 * send. open() also waits until the questions have loaded and the last-answer date label has text.
 * The tests answer questions, take photos through a faked camera result, save and reopen to read
 * the answers back. Others cover remarks on reused rows, distinct names for overlapping uploads,
 * server errors and the camera permission request.
 */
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

import androidx.recyclerview.widget.RecyclerView

import java.net.URL

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
        // Registers an activity for ACTION_IMAGE_CAPTURE, so a camera intent resolves in every
        // test.
        AppHost.installCamera()
    }

    /** As the asset list's checklist link opens it for DXB-1001 (a truck). */
    private fun start(): CheckList {
        val intent = Intent(RuntimeEnvironment.getApplication(), CheckList::class.java).putExtra("id", "1")
            .putExtra("Vehicle_num", "DXB-1001").putExtra("description", "3 ton box truck").putExtra("name", "Isuzu Truck").putExtra("type", "1")
        return Robolectric.buildActivity(CheckList::class.java, intent).setup().get()
    }

    private fun open(): CheckList {
        val activity = start()
        AppHost.waitFor("questions and last answers") {
            // Both conditions are needed because the questions and the last answers come from
            // separate requests, the checklist and LastAnswer routes, which can finish in either
            // order.
            activity.list.isNotEmpty() && activity.findViewById<TextView>(R.id.textViewCheckDate).text.isNotEmpty()
        }
        return activity
    }

    @Test
    fun answersAndAPhotoAreSavedAndShownAsTheLastAnswers() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        val activity = open()
        assertEquals("Checklist Isuzu Truck", activity.title.toString())
        // The freshly loaded store has no earlier answers, so the label shows this text instead of
        // a date.
        assertEquals("No Records found", activity.findViewById<TextView>(R.id.textViewCheckDate).text.toString())
        val rows = AppHost.rows(activity.findViewById(R.id.RecyclerView1))
        assertEquals(listOf("Tyres in good condition?", "Brakes working?", "Lights and indicators working?"),
            rows.map { it.findViewById<TextView>(R.id.TextViewQuiestion).text.toString() })
        // Clicking flips only the second answer; the others keep their starting value, which reads
        // back as Yes after the save.
        rows[1].findViewById<ToggleButton>(R.id.yesorno).performClick()
        rows[1].findViewById<EditText>(R.id.EditViewRemark).setText("Pads worn")

        // The first tile is the camera tile, and each photo adds an entry after it, hence index 1
        // and a size of 2 below.
        AppHost.rows(activity.findViewById(R.id.RecyclerViewImage))[0].findViewById<View>(R.id.imageView3).performClick()
        val camera = shadowOf(activity).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.action)
        val photo = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888)
        // The camera result carries a small bitmap in the data extra, as a thumbnail capture does.
        // The screen uploads it and fills in the file name when the upload replies.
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

    /** Taps the camera tile and hands the camera's photo back, without waiting for its upload. */
    private fun takePhoto(activity: CheckList) {
        AppHost.rows(activity.findViewById(R.id.RecyclerViewImage))[0].findViewById<View>(R.id.imageView3).performClick()
        val camera = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, Intent().putExtra("data", Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888)))
    }

    @Test
    fun remarksStayWithTheirQuestionWhenARowIsReused() {
        val activity = open()
        val list = activity.findViewById<RecyclerView>(R.id.RecyclerView1)
        AppHost.rows(list)
        val holder = list.findViewHolderForAdapterPosition(0)!!
        val remark = holder.itemView.findViewById<EditText>(R.id.EditViewRemark)
        remark.setText("Tyre worn")
        // Rebinding the holder to another position is what RecyclerView does when it reuses a row.
        // The remark field then shows position 1's empty comment, and later edits go to position
        // 1.
        activity.adapater.bindViewHolder(holder, 1)
        assertEquals("", remark.text.toString())
        remark.setText("Pads worn")
        // Each edit lands in the comment of the question bound at that moment: Tyre worn at 0,
        // Pads worn at 1, nothing at 2.
        assertEquals(listOf("Tyre worn", "Pads worn", ""), activity.list.map { it.comment })
        activity.adapater.bindViewHolder(holder, 0)
        assertEquals("Tyre worn", remark.text.toString())
    }

    @Test
    fun photosTakenBeforeAnUploadEndsEachGetTheirOwnName() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        val activity = open()
        takePhoto(activity)
        takePhoto(activity)
        AppHost.waitFor("uploads") { activity.imglist.size == 3 && activity.imglist.drop(1).all { it.fileName.isNotEmpty() } }
        // Two distinct names for two photos taken back to back means neither upload took the
        // other's name.
        assertEquals(2, activity.imglist.drop(1).map { it.fileName }.toSet().size)
    }

    @Test
    fun serverErrorsLeaveTheChecklistOpenAndUnsaved() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        AppHost.backend.failing.addAll(listOf("apivehicle/checklist", "apivehicle/LastAnswer"))
        val failed = start()
        // Waiting until both failing routes were requested, then settling, lets their error
        // replies be handled before the asserts.
        AppHost.waitFor("loads") { AppHost.backend.routes.containsAll(AppHost.backend.failing) }
        AppHost.settle()
        assertEquals(View.GONE, failed.findViewById<View>(R.id.progressbar1).visibility)
        assertEquals("No Records found", failed.findViewById<TextView>(R.id.textViewCheckDate).text.toString())

        AppHost.backend.failing.clear()
        val activity = open()
        // Added after open(), so loading succeeds and only the upload and the save fail.
        AppHost.backend.failing.addAll(listOf("apivehicle/imageupload", "apivehicle/SaveAnswer"))
        takePhoto(activity)
        AppHost.waitFor("upload") { activity.findViewById<View>(R.id.saveButton).isEnabled }
        activity.findViewById<View>(R.id.saveButton).performClick()
        AppHost.waitFor("save") { activity.findViewById<View>(R.id.saveButton).isEnabled }
        assertEquals("Error on Saving", ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)
    }

    @Test
    fun cameraPermissionIsAskedBeforeTheCameraOpens() {
        val activity = open()
        AppHost.rows(activity.findViewById(R.id.RecyclerViewImage))[0].findViewById<View>(R.id.imageView3).performClick()
        assertEquals(listOf(Manifest.permission.CAMERA), shadowOf(activity).lastRequestedPermission.requestedPermissions.toList())
        // Robolectric records the permission request as a started activity with this action;
        // nothing follows it, so the camera did not open.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(activity).nextStartedActivity.action)
        assertNull(shadowOf(activity).nextStartedActivity)
    }
}
