package com.ixsalin.digitalog

import android.os.Looper

import backendstub.BackendServer
import backendstub.Store

import java.time.Duration

import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf

/**
 * The host side of the tests: the backend stand-in of stubs/backend on this machine, with the
 * app's base-URL setting pointed at it, and a wait that runs the main looper.
 */
object AppHost {
    val backend: BackendServer by lazy {
        // Retrofit 2.9 posts callbacks to the main looper only when java.vm.name is "Dalvik"; its
        // Platform is chosen once, when the class loads in this sandbox.
        val vmName = System.getProperty("java.vm.name")
        System.setProperty("java.vm.name", "Dalvik")
        try {
            retrofit2.Retrofit.Builder()
        } finally {
            System.setProperty("java.vm.name", vmName)
        }
        BackendServer().start().also { System.setProperty("digitalog.base_url", it.baseUrl) }
    }

    /** A fresh backend store from the seed file and an empty route log. */
    fun reset(): BackendServer {
        backend.store = Store.load()
        backend.routes.clear()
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
}
