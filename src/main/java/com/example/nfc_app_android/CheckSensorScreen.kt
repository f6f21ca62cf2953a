/*
 * Shows the sensor check screen and installs FastReadCommand as nfcCommand; that command fills the
 * module-level state values, which Compose content can observe.
 */
package com.example.nfc_app_android

import android.util.Log
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf

val nfcSensorMessage = mutableStateOf("Scan Sensor...")

val nfcSensorDetected = mutableStateOf(false)

val batteryMessage = mutableStateOf("")
val appCodeVersion = mutableStateOf("")
val checkSensorDetails = mutableStateOf(CheckSensorResponse())



@Composable
fun SettingsScreen() {
    nfcSensorMessage.value = "Move your NFC sensor in range to scan it."

    // Only stores the reference; FastReadCommand runs when nfcCommand is invoked.
    nfcCommand = ::FastReadCommand

    CustomColumn(content = ComposableSingletons.CheckSensorScreenKt.checkSensorContent)
}

suspend fun FastReadCommand(): Unit {
    Log.d("NfcDebug", "FastReadCommand")

    val status = sensorCommands.readSensorStatus()

    checkSensorDetails.value = status
    val battery = sensorCommands.readSensorBattery()
    // Raw battery byte is in steps of 0.01 V above a 1.22 V base
    val voltage = 1.22 + 0.01 * battery.toFloat()
    // Upper bounds are inclusive: a byte of 150 gives 2.72 V, which is above 2.7 but not above
    // 2.98, so Medium.
    val batteryMsg =
        if (voltage <= 2.7) { "Low" } else if (voltage <= 2.98) { "Medium" } else { "High" }
    batteryMessage.value = batteryMsg

    // Set last, so it shows only if both reads return without throwing.
    nfcSensorMessage.value = "Sensor Scan Finished"
}
