/*
 * Starts the app with no API server running: the backup data loads and the menu opens, with and
 * without NFC hardware.
 */
package com.example.nfc_app_android

import android.content.pm.PackageManager
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.AppHost

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Before
    fun reset() = AppHost.reset()

    @Test
    fun withNoApiTheBackupIsLoadedAndTheMenuOpens() {
        val menu = AppHost.startApp()
        assertEquals(MainMenuActivity::class.java, menu.get().javaClass)
        val vehicles = database.getAll()
        assertEquals(7, vehicles.size)
        assertEquals(setOf("Northline", "Valmont"), vehicles.map { it.make }.toSet())
        // Every backup vehicle is expected under region EU and wake ID 45.
        assertEquals(setOf("EU" to "45"), vehicles.map { it.region to it.wakeID }.toSet())
        assertEquals("Update Complete", apiStatusMessage.value)
    }

    @Test
    fun withoutNfcHardwareTheMenuOpensWithTheWarning() {
        val packageManager = shadowOf(RuntimeEnvironment.getApplication().packageManager)
        // Runs after each loading step, so NFC turns off after startApp has turned it on.
        val menu = AppHost.startApp { packageManager.setSystemFeature(PackageManager.FEATURE_NFC, false) }
        assertEquals(MainMenuActivity::class.java, menu.get().javaClass)
        // The menu still opens, and the last toast is expected to be the NFC warning.
        assertEquals("NFC is not working.", ShadowToast.getTextOfLatestToast())
    }
}
