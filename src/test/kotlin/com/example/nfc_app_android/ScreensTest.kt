/*
 * Walks the screens with the API server running: bottom bar navigation, narrowing the lookup, a
 * vehicle's details or problem text, the favourite switch and the relearn procedure, checking the
 * texts shown after each step.
 */
package com.example.nfc_app_android

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ScreensTest {
    @get:Rule
    val app = AppRule()

    @Test
    fun bottomBarAndLookupButtonOpenTheirScreens() {
        app.menu
        app.tap("Favourites")
        // Once the screen is open, the label is expected to appear twice.
        assertEquals(2, app.texts().count { it == "Favourites" })
        app.tap("Settings")
        assertTrue("Sensor Details" in app.texts())
        app.tap("Lookup")
        assertTrue("Choose Make..." in app.texts())
        // Three backs undo the three screen changes, returning to the start screen with its
        // Vehicle Lookup button.
        repeat(3) { app.back() }
        app.tap("Vehicle Lookup")
        assertTrue("Choose Make..." in app.texts())
    }

    @Test
    fun lookupNarrowsByRegionMakeAndModel() {
        app.menu
        // Picks NA in the region chooser, after which only NA makes are expected.
        app.tap("Lookup", "EU", "NA")
        assertTrue("Use the U-Pro Hybrid NFC Sensor" in app.texts())
        app.tap("Choose Make...")
        // Texts before the Lookup label are skipped, so only what follows it is checked.
        val makes = app.texts().dropWhile { it != "Lookup" }
        assertTrue(makes.containsAll(listOf("Halden", "Ridgeway")))
        assertFalse("Aurelia" in makes)
        app.tap("Halden", "Choose Model...")
        assertTrue("Pickup" in app.texts().dropWhile { it != "Lookup" })
        app.tap("Pickup")
        val results = app.texts().dropWhile { it != "Results" }
        assertEquals(listOf("Results", "01/2018 - 12/2023", "NFC"), results.take(3))
        // Taps the chosen make to switch it to Ridgeway, then picks a model expected to be not
        // compatible.
        app.tap("Halden", "Ridgeway", "Choose Model...", "Crossover")
        assertTrue("NOT COMPATIBLE" in app.texts())
    }

    @Test
    fun vehicleShowsItsDetailsOrTheProblemText() {
        app.openVehicle("Aurelia", "Sprint", "04/2017")
        assertTrue(app.texts().containsAll(listOf("Aurelia - Sprint", "04/2017 - 09/2022", "App Code: 2D63", "App Code Version: 04", "Favourite:")))
        app.back()
        app.tap("Sprint", "Estate", "01/2015")
        val notCompatible = app.texts()
        assertTrue(notCompatible.containsAll(listOf("Aurelia - Estate", "01/2015 - 12/2019")))
        // A not compatible vehicle shows no app code, no favourite switch and no actions.
        assertFalse(notCompatible.any { it.startsWith("App Code") || it == "Favourite:" || it == "Actions" })
        // A uid the loaded data doesn't hold must bring up the problem text.
        app.navigate("vehicle/9999")
        assertTrue("A problem has occurred loading this vehicle. Please restart the app and try again." in app.texts())
    }

    @Test
    fun favouriteSwitchStoresAndRemovesTheVehicle() {
        app.openVehicle("Kestrel", "Cargo", "06/2019")
        // Switch 0 is the vehicle's Favourite switch.
        app.toggle(0)
        assertEquals(listOf("Cargo"), database.getFavourites().map { it.model })
        app.tap("Favourites")
        assertTrue(app.texts().containsAll(listOf("06/2019 - 12/2024", "Kestrel - Cargo")))
        // Opens the favourite by the start of its years text.
        app.tap("06/2019")
        app.toggle(0)
        assertEquals(0, database.getFavourites().size)
        app.tap("Favourites")
        assertFalse("Kestrel - Cargo" in app.texts())
    }

    @Test
    fun relearnButtonOpensTheProcedureOfTheVehiclesType() {
        app.openVehicle("Aurelia", "Sprint", "04/2017")
        app.tap("Relearn: AUTO-SELF")
        assertTrue(app.menu.get().getString(R.string.relearn_auto_self) in app.texts())
        // An unknown type is expected to show the indirect procedure.
        app.navigate("relearn/UNKNOWN")
        assertTrue(app.menu.get().getString(R.string.relearn_indirect) in app.texts())
    }
}
