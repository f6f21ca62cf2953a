/*
 * Host of the app (no phone here: the app runs in Robolectric). It launches MainActivity as the
 * launcher would, lets it load and open MainMenuActivity, delivers tag scans as the NFC
 * foreground dispatch does, and reads what the screen shows. It creates the app's real classes
 * and adds no app behaviour; HostSession and the tests go through it.
 */
package stubs

import android.content.Intent
import android.content.pm.PackageManager
import android.nfc.NfcAdapter
import android.os.Looper
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.junit4.ComposeTestRule
import com.example.nfc_app_android.MainActivity
import com.example.nfc_app_android.MainMenuActivity
import com.example.nfc_app_android.VehicleDatabase
import com.example.nfc_app_android.favouriteList
import com.example.nfc_app_android.lookupDataLoaded
import com.example.nfc_app_android.manualIDAsHexString
import com.example.nfc_app_android.nfcSensorDetected
import com.example.nfc_app_android.region
import com.example.nfc_app_android.regionList
import com.example.nfc_app_android.useManualID
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

object AppHost {
    /** Clears the app's process-wide state, which one Robolectric sandbox keeps from test to test. */
    fun reset() {
        VehicleDatabase::class.java.getDeclaredField("instance").apply {
            isAccessible = true
            (get(null) as VehicleDatabase?)?.close()
            set(null, null)
        }
        Class.forName("com.example.nfc_app_android.MainMenuActivityKt").getDeclaredField("nfcCommand").apply {
            isAccessible = true
            set(null, null)
        }
        regionList.clear()
        region.value = ""
        lookupDataLoaded = false
        favouriteList.clear()
        useManualID.value = false
        manualIDAsHexString = ""
        nfcSensorDetected.value = false
    }

    /** Starts the app from the launcher and returns the main menu once loading has opened it. */
    fun startApp(onLoadingStep: () -> Unit = {}): ActivityController<MainMenuActivity> {
        // This host always reports NFC hardware before launch, whereas a real device reports what
        // it has.
        shadowOf(RuntimeEnvironment.getApplication().packageManager).setSystemFeature(PackageManager.FEATURE_NFC, true)
        val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        val loading = Robolectric.buildActivity(MainActivity::class.java, launch).setup()
        // The loading polls the API in real time while Volley works on its own threads.
        var waited = 0
        while (!loading.get().isFinishing && waited < 60_000) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25))
            Thread.sleep(25)
            waited += 25
            onLoadingStep()
        }
        val next = shadowOf(loading.get()).nextStartedActivity ?: error("MainActivity started nothing")
        loading.pause().stop().destroy()
        return Robolectric.buildActivity(MainMenuActivity::class.java, next).setup()
    }

    /** A tag scan as the foreground dispatch delivers it, then time for the command to run. */
    fun scan(menu: ActivityController<MainMenuActivity>, rule: ComposeTestRule, sensor: StandInSensor) {
        menu.newIntent(Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, sensor.tag()))
        idle(20_000)
        settle(rule)
    }

    /** Taps the element showing the text (an exact match first, else one containing it), then lets it settle. */
    fun tap(rule: ComposeTestRule, text: String) {
        val exact = rule.onAllNodes(hasText(text))
        val node = (if (exact.fetchSemanticsNodes().isNotEmpty()) exact else rule.onAllNodes(hasText(text, substring = true))).onFirst()
        try { node.performScrollTo() } catch (e: AssertionError) { /* not in a scrolling column */ }
        node.performClick()
        settle(rule)
    }

    /** Flips the n-th switch on screen (from 0). */
    fun toggle(rule: ComposeTestRule, n: Int) {
        rule.onAllNodes(isToggleable())[n].performScrollTo().performClick()
        settle(rule)
    }

    /** Puts the text into the n-th text field on screen (from 0). */
    fun type(rule: ComposeTestRule, field: Int, text: String) {
        rule.onAllNodes(hasSetTextAction())[field].performScrollTo().performTextReplacement(text)
        settle(rule)
    }

    fun back(menu: ActivityController<MainMenuActivity>, rule: ComposeTestRule) {
        menu.get().onBackPressedDispatcher.onBackPressed()
        settle(rule)
    }

    /** Lets the screen compose and its animations and coroutines run. */
    fun settle(rule: ComposeTestRule) {
        rule.waitForIdle()
        idle(1000)
        rule.waitForIdle()
    }

    fun idle(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /** Every text on screen, popups included, in order; text fields as [value]. */
    fun texts(rule: ComposeTestRule): List<String> =
        rule.onAllNodes(SemanticsMatcher("text") { true }, useUnmergedTree = true).fetchSemanticsNodes().flatMap { node ->
            node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
                listOfNotNull(node.config.getOrNull(SemanticsProperties.EditableText)?.let { "[$it]" })
        }
}
