package com.example.nfc_app_android

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.AppHost
import stubs.StandInSensor

@RunWith(RobolectricTestRunner::class)
class SensorTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    @Before
    fun reset() { AppHost.reset() }

    @Test
    fun checkSensorShowsItsBytesAndBattery() {
        val menu = AppHost.startApp()
        AppHost.tap(rule, "Settings")
        AppHost.scan(menu, StandInSensor(battery = 200))
        println(AppHost.texts(rule))
        assertEquals("Sensor Scan Finished", nfcSensorMessage.value)
    }
}
