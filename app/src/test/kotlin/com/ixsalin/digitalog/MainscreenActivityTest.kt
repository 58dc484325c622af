/*
 * Tests the home menu grid: which tiles show for a set of permission flags in preferences, which
 * screen each tile opens, and the exit and logout paths. Each permission key is set to 1 before
 * the activity is built. The grid is then measured and laid out by hand so its child views exist
 * and can be read and clicked by position.
 */
package com.ixsalin.digitalog

import android.app.AlertDialog
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import co.whytecreations.famuzz.utils.defaultPrefs
import co.whytecreations.famuzz.utils.set

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class MainscreenActivityTest {

    private fun home(vararg permissions: String): Pair<MainscreenActivity, RecyclerView> {
        val prefs = defaultPrefs(RuntimeEnvironment.getApplication())
        permissions.forEach { prefs[it] = 1 }
        val activity = Robolectric.buildActivity(MainscreenActivity::class.java).setup().visible().get()
        val grid = activity.findViewById<RecyclerView>(R.id.recyle_activity_list)
        // Without this layout pass the RecyclerView has no children, so childCount would be 0 and
        // names would return an empty list.
        grid.measure(0, 0)
        grid.layout(0, 0, 1080, 1920)
        return activity to grid
    }

    /**
     * Reads the label of each child the layout created, in display order.
     */
    private fun names(grid: RecyclerView) = (0 until grid.childCount).map {
        grid.getChildAt(it).findViewById<TextView>(R.id.menu_name).text.toString()
    }

    @Test
    fun allPermissionsShowEveryTileAndATapOpensItsScreen() {
        val (activity, grid) = home("employee_listing_menu", "assets_listing_menu", "servicerequest_add", "packaging_menu", "inspection_add")
        assertEquals(listOf("Employee", "Asset", "Vehicle Log", "SOP", "Service Request", "Inspection"), names(grid))
        val expected = listOf(EmployeeSelectActivity::class, AssetSelectActivity::class, VehiclelogActivity::class,
            SOPMainActivity::class, ServiceRequestListActivity::class, InspectionListActivity::class)
        for ((position, screen) in expected.withIndex()) {
            grid.getChildAt(position).performClick()
            assertEquals(screen.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        }
    }

    @Test
    fun hiddenItemsDoNotShiftWhichScreenATapOpens() {
        val (activity, grid) = home("assets_menu", "servicerequest_edit")
        // Vehicle Log is shown even though no flag for it is set in either test.
        assertEquals(listOf("Asset", "Vehicle Log", "Service Request"), names(grid))
        // The third visible tile opens the service request list, so a tap maps to the item shown
        // and not to its place in the full menu.
        grid.getChildAt(2).performClick()
        assertEquals(ServiceRequestListActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun backAsksBeforeExitAndLogoutFinishes() {
        val (activity, _) = home("assets_menu")
        activity.onBackPressed()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Are you sure you want to exit?", shadowOf(dialog).message.toString())
        // The negative button dismisses the dialog and the activity keeps running; only the
        // log-out item finishes it.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        ShadowLooper.idleMainLooper()
        assertTrue(!activity.isFinishing)
        activity.onOptionsItemSelected(RoboMenuItem(R.id.log_out))
        assertTrue(activity.isFinishing)
    }
}
