/*
 * Host session: a person uses the app, run in Robolectric (see AppHost), by typed commands on
 * standard input, one a line; the texts on screen are printed after each. Started by stubs/start.
 *   tap TEXT        tap the element showing TEXT (an exact match first, else one containing it)
 *   switch N        flip the N-th switch (1 is Favourite, 2 is Manual ID on a vehicle)
 *   type N TEXT     put TEXT into the N-th text field
 *   scan [new [WAKE] | other | lost]
 *                   scan the stand-in sensor: the same one again, a new blank one (wake ID 45 or
 *                   WAKE), one with another wake ID, or the same one leaving the field mid-command
 *   back            the back button
 *   texts           print the texts on screen
 *   shot FILE       save a screenshot PNG (needs -Drobolectric.graphicsMode=NATIVE)
 *   quit
 * With -Dapi.server=off the stand-in API server is not started, so the app falls back to its backup.
 */
package stubs

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import java.io.File
import kotlin.system.exitProcess
import org.junit.Rule
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HostSession {
    @get:Rule
    val rule = createEmptyComposeRule()

    @Test
    fun session() {
        val server = if (System.getProperty("api.server") == "off") null else StandInApiServer().start()
        AppHost.reset()
        var shown = listOf<String>()
        val menu = AppHost.startApp {
            val now = AppHost.texts(rule)
            if (now != shown) println("loading: " + now.joinToString(" | "))
            shown = now
        }
        var sensor = StandInSensor()
        print(AppHost.texts(rule))
        while (true) {
            val line = readLine()?.trim() ?: break
            val (command, rest) = line.split(" ", limit = 2).let { it[0] to it.getOrElse(1) { "" } }
            try {
                when (command) {
                    "tap" -> AppHost.tap(rule, rest)
                    "switch" -> AppHost.toggle(rule, rest.toInt() - 1)
                    "type" -> rest.split(" ", limit = 2).let { AppHost.type(rule, it[0].toInt() - 1, it.getOrElse(1) { "" }) }
                    "scan" -> {
                        val words = rest.split(" ")
                        when (words[0]) {
                            "new" -> sensor = StandInSensor(wakeId = words.getOrNull(1)?.toInt() ?: 45)
                            "other" -> sensor = StandInSensor(wakeId = 99)
                            "lost" -> sensor.exchangesBeforeLost = 5
                        }
                        AppHost.scan(menu, rule, sensor)
                        sensor.exchangesBeforeLost = -1
                    }
                    "back" -> AppHost.back(menu, rule)
                    "texts", "" -> {}
                    "shot" -> menu.get().window.decorView.let { view ->
                        Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888).also { view.draw(Canvas(it)) }
                    }.compress(Bitmap.CompressFormat.PNG, 100, File(rest).outputStream())
                    "quit" -> break
                    else -> println("unknown command: $command")
                }
            } catch (e: Throwable) {
                println("could not $line: ${e.message?.lineSequence()?.first()}")
            }
            print(AppHost.texts(rule))
        }
        server?.stop()
    }

    private fun print(texts: List<String>) {
        println("--- screen ---")
        texts.forEach { println(it) }
        println("--------------")
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            val result = JUnitCore.runClasses(HostSession::class.java)
            result.failures.forEach { println(it.trace) }
            exitProcess(if (result.wasSuccessful()) 0 else 1)
        }
    }
}
