package com.ixsalin.digitalog

import android.widget.Button
import android.widget.EditText

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {

    @Before
    fun setUp() {
        AppHost.reset()
    }

    @Test
    fun emptyFormShowsOneToastForBothFieldsAndSendsNothing() {
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        assertTrue(activity.findViewById<EditText>(R.id.editTextUsername).isShown)
        activity.findViewById<Button>(R.id.login_button).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals("Invalid Username. Invalid Password. ", ShadowToast.getTextOfLatestToast())
        Thread.sleep(200)
        assertEquals(emptyList<String>(), AppHost.backend.routes)
    }
}
