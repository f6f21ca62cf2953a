/*
 * Checks the vehicle load from the API server: each test starts StandInApiServer itself, touches
 * the lazy app.menu to launch the app while it runs, then stops the server and reads what the
 * database kept.
 */
package com.example.nfc_app_android

import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.AppHost
import stubs.StandInApiServer

@RunWith(RobolectricTestRunner::class)
class ApiTest {
    /**
     * withServer = false leaves starting and stopping the server to each test.
     */
    @get:Rule
    val app = AppRule(withServer = false)

    /**
     * Being a set of region, wake ID and make, several models of one make count once.
     */
    private fun loaded() = database.getAll().map { Triple(it.region, it.wakeID, it.make) }.toSet()

    @Test
    fun bothRegionsLoadFromTheServerUnderTheirRegionAndWakeId() {
        val server = StandInApiServer().start()
        try {
            // Touching menu.get() here starts the app while the server runs.
            assertEquals(MainMenuActivity::class.java, app.menu.get().javaClass)
        } finally { server.stop() }
        assertEquals(listOf("EU", "NA"), regionList.toList())
        assertEquals(setOf(Triple("EU", "45", "Aurelia"), Triple("EU", "45", "Kestrel"), Triple("NA", "82", "Halden"),
            Triple("NA", "82", "Ridgeway")), loaded())
    }

    @Test
    fun aFavouriteOutlivesTheReload() {
        val server = StandInApiServer().start()
        try {
            app.menu
            val cargo = database.getAll().single { it.model == "Cargo" }
            database.updateFavourite(cargo.uid, true)
            // Closes the database and clears the shared state, so the second start loads the data
            // again as a fresh launch.
            AppHost.reset()
            AppHost.startApp()
        } finally { server.stop() }
        val favourites = database.getFavourites()
        assertEquals(listOf("Kestrel Cargo 06/2019 - 12/2024"), favourites.map { "${it.make} ${it.model} ${it.years}" })
    }

    @Test
    fun aBadSignatureTimesOutThatRegionAlone() {
        val accounts = File("target/bad-key-accounts.json")
        // Writes a copy of the accounts with the value eu-client-key replaced; the assertions then
        // expect EU alone to drop out while NA still loads.
        accounts.writeText(File("stubs/api-accounts.json").readText().replace("\"eu-client-key\"", "\"another-key\""))
        val server = StandInApiServer(accounts).start()
        try { app.menu } finally { server.stop() }
        assertEquals(listOf("NA"), regionList.toList())
        assertEquals(setOf(Triple("NA", "82", "Halden"), Triple("NA", "82", "Ridgeway")), loaded())
    }
}
