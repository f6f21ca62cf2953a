/*
 * Hosts the main screen and takes in NFC tags while it is in the foreground. onCreate sets up the
 * adapter and a pending intent that points back to this activity, and onResume turns on foreground
 * dispatch. Each tag that arrives in onNewIntent is wrapped in a SensorCommands and passed to the
 * shared nfcCommand on the main thread, with the sensor status state updated for success or
 * failure.
 */
package com.example.nfc_app_android

import android.app.PendingIntent
import android.content.Intent
import android.content.IntentFilter
import android.nfc.NfcAdapter
import android.nfc.Tag
import android.nfc.tech.NfcA
import android.os.Bundle
import android.util.Log
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class MainMenuActivity : ComponentActivity() {
    /**
     * Null when the device has no NFC, and every use goes through ?., so such devices simply skip
     * dispatch.
     */
    protected var nfcAdapter: NfcAdapter? = null
    protected lateinit var pendingIntent: PendingIntent
    protected lateinit var intentFiltersArray: Array<IntentFilter>
    protected lateinit var mfu: NfcA
    protected lateinit var tag: Tag
    /**
     * Main-dispatcher scope, so nfcCommand starts on the UI thread and may write Compose state
     * directly.
     */
    protected val scope = CoroutineScope(Dispatchers.Main)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContent(content = ComposableSingletons.MainMenuActivityKt.themedMainSurface)

        updateFavouritesList()

        // Creating the nfcAdapter and pendingIntent for the given device; a device without NFC
        // hardware has no adapter and gets the same warning.
        nfcAdapter = NfcAdapter.getDefaultAdapter(this)

        if (nfcAdapter?.isEnabled != true) {
            Toast.makeText(this, "NFC is not working.", Toast.LENGTH_LONG).show()
        }

        val intent = Intent(this, javaClass).apply {
            // SINGLE_TOP sends the dispatched tag intent to the running instance through
            // onNewIntent instead of starting a new copy.
            addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        }

        // FLAG_MUTABLE lets the system add the tag extras when it fires this intent.
        pendingIntent = PendingIntent.getActivity(
            this, 0,
            intent,
            PendingIntent.FLAG_MUTABLE
        )

        val filterTel = IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED)

        filterTel.addDataScheme("tel")

        intentFiltersArray = arrayOf(filterTel)
    }

    override fun onResume() {
        super.onResume()
        // Null filters and tech lists make this activity receive every tag found while it is in
        // the foreground.
        nfcAdapter?.enableForegroundDispatch(this, pendingIntent, null, null)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        Log.d("SCANNER", "onNewIntent")

        // The !! throws if the intent carries no tag, and this happens outside the coroutine's
        // try, so the catch below does not handle it.
        tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG)!!

        scope.launch {
            try {
                // Replaces the shared sensorCommands, so code that reads it afterwards works with
                // this tag.
                sensorCommands = SensorCommands(tag)
                nfcSensorMessage.value = "Scanning Sensor. Please do not move it..."
                nfcSensorDetected.value = true
                // If nfcCommand was never assigned, reading it throws, and the catch below resets
                // the status.
                if (nfcCommand != null) {
                    nfcCommand()
                }

            }
            catch (e: Exception) {
                Log.d("SCANNER", "COROUTINE ERROR !!! Handle Exception $e")
                // Any failure while building commands or running the command clears the detected
                // flag and shows a retry hint.
                nfcSensorDetected.value = false
                nfcSensorMessage.value = "Error. Please keep the tag close to your device whilst scanning."
            }
        }
    }
}
