/*
 * Startup screen that shows a loading surface, reloads vehicle data for each configured region,
 * then opens the main menu. onCreate sets up the DAO and APIRequest before calling
 * processAPIRequest, because its coroutine uses both. On the main dispatcher, that coroutine
 * stores favourites, clears the table, then fetches EU, NA and AU in turn. Each fetch suspends in
 * getAPIData until its data is parsed or the wait times out, so the regions never overlap. If the
 * table is still empty afterwards, bundled JSON is parsed instead, and only then does
 * MainMenuActivity start.
 */
package com.example.nfc_app_android

import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class MainActivity : ComponentActivity() {
    private val scope = CoroutineScope(Dispatchers.Main)
    private lateinit var apiRequest: APIRequest

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent(content = ComposableSingletons.MainActivityKt.themedLoadingSurface)
        database = VehicleDatabase.getInstance(this).getVehicleDAO()
        apiRequest = APIRequest(this)
        processAPIRequest()
    }

    fun processAPIRequest() {
        scope.launch {
            // Runs before deleteAll, while the old rows are still in the table.
            apiRequest.storeFavourites()
            database.deleteAll()
            // A region is fetched only if its username resource is not empty; its password, key
            // and wake resources are passed on as they are.
            if(getString(R.string.username_eu) != "") {
                getAPIData(
                    getString(R.string.username_eu),
                    getString(R.string.password_eu),
                    getString(R.string.key_eu),
                    "EU",
                    getString(R.string.wake_eu))
            }
            if(getString(R.string.username_na) != "") {
                getAPIData(
                    getString(R.string.username_na),
                    getString(R.string.password_na),
                    getString(R.string.key_na),
                    "NA",
                    getString(R.string.wake_na))
            }
            if(getString(R.string.username_au) != "") {
                getAPIData(
                    getString(R.string.username_au),
                    getString(R.string.password_au),
                    getString(R.string.key_au),
                    "AU",
                    getString(R.string.wake_au))
            }

            region.value = getString(R.string.start_region)
            val dbElements = database.getAll()
            if(dbElements == null || dbElements.isEmpty()) { //Fall back to the bundled backup data when nothing was loaded
                // The asset name is the resource value plus .json, so a value of backup opens
                // backup.json.
                val file = assets.open(getString(R.string.backup_file)+".json")
                apiRequest.jsonVehicleData = file.bufferedReader().use { it.readText() }
                apiRequest.parseData(getString(R.string.start_region),getString(R.string.backup_wakeid))
            }

            startActivity(Intent(this@MainActivity, MainMenuActivity::class.java))
            // Finishing removes this screen, so Back from the main menu does not return to
            // loading.
            finish()
        }
    }

    suspend fun getAPIData(user: String,pass: String,hmac: String, region: String, wakeID: String) {
        apiRequest.request(user,pass,hmac)
        var requestFinished = false
        // The range 0..250 gives 251 checks, so the wait tops out near 251 × 25 ms ≈ 6.3 s; on
        // timeout nothing is parsed and the caller moves on to the next region.
        for(i in 0..250) { //Polls every 25 ms, roughly 6 seconds in total, for the api to complete the request.
            if(apiRequest.finished) {
                apiRequest.parseData(region,wakeID)
                requestFinished = true
                break
            }
            delay(25)
        }
        if(requestFinished) {
            Log.d("MORGAN","API Request Finished for: "+user)
        } else {
            Log.d("MORGAN","API Timed Out")
        }
    }
}
