/*
 * Exercises the login screen against the AppHost backend. It covers the launcher entry, local
 * validation of an empty form, a good login that stores the user and permission flags and opens
 * the home menu, and a refused login. The request runs off the main thread, so the tests wait on
 * visible effects: a started activity, or the button being enabled again.
 */
package com.ixsalin.digitalog

import android.content.Intent
import android.widget.Button
import android.widget.EditText


import co.whytecreations.famuzz.utils.defaultPrefs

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
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {

    @Before
    fun setUp() {
        AppHost.reset()
    }

    private fun login(username: String, password: String): LoginActivity {
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        activity.findViewById<EditText>(R.id.editTextUsername).setText(username)
        activity.findViewById<EditText>(R.id.editTextPassword).setText(password)
        activity.findViewById<Button>(R.id.login_button).performClick()
        return activity
    }

    @Test
    fun launcherOpensLoginAndEmptyFormShowsOneToastForBothFieldsAndSendsNothing() {
        val launch = RuntimeEnvironment.getApplication().packageManager
            .getLaunchIntentForPackage("com.ixsalin.digitalog")!!
        assertEquals(LoginActivity::class.java.name, launch.component!!.className)
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        assertTrue(activity.findViewById<EditText>(R.id.editTextUsername).isShown)
        activity.findViewById<Button>(R.id.login_button).performClick()
        // Idling the main looper lets the queued toast show before it is read.
        ShadowLooper.idleMainLooper()
        // Both messages are joined into one toast, each ending with ". ".
        assertEquals("Invalid Username. Invalid Password. ", ShadowToast.getTextOfLatestToast())
        // The pause gives any background request time to reach the backend, so an empty route list
        // means nothing was sent rather than that it was late.
        Thread.sleep(200)
        assertEquals(emptyList<String>(), AppHost.backend.routes)
    }

    @Test
    fun goodCredentialsStoreUserAndPermissionsAndOpenHomeMenu() {
        val activity = login("driver", "driver123")
        // The button stays disabled while the request is pending, which blocks a second
        // submission.
        assertTrue(!activity.findViewById<Button>(R.id.login_button).isEnabled)
        AppHost.waitFor("home menu") { shadowOf(activity).peekNextStartedActivity() != null }
        val next: Intent = shadowOf(activity).nextStartedActivity
        assertEquals(MainscreenActivity::class.java.name, next.component!!.className)
        val prefs = defaultPrefs(activity)
        assertEquals("2", prefs.getString("user_id", ""))
        assertEquals("Priya Nair", prefs.getString("name", ""))
        assertEquals(1, prefs.getInt("assets_menu", 0))
        assertEquals(1, prefs.getInt("packaging_list", 0))
        // A default of -1 tells a stored 0 apart from a missing key, so this flag must be saved as
        // 0 and not left out.
        assertEquals(0, prefs.getInt("employee_listing_menu", -1))
        assertEquals("", activity.findViewById<EditText>(R.id.editTextUsername).text.toString())
    }

    @Test
    fun wrongPasswordIsRefusedAndButtonEnabledAgain() {
        val activity = login("admin", "wrong-password")
        // The button being enabled again marks that the reply has been handled.
        AppHost.waitFor("login reply") { activity.findViewById<Button>(R.id.login_button).isEnabled }
        assertEquals("Login Failed. Invalid Username/Password", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(activity).nextStartedActivity)
        // Exactly one call reached the backend, and it was the login route.
        assertEquals(listOf("Apiv1user/login"), AppHost.backend.routes)
    }
}
