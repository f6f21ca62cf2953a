package com.example.nfc_app_android

import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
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
        assertEquals(setOf("EU" to "45"), vehicles.map { it.region to it.wakeID }.toSet())
        assertEquals("Update Complete", apiStatusMessage.value)
    }
}
