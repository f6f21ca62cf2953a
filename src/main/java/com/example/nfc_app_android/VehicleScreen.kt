/*
 * Shows a vehicle looked up by id and sets the NFC action that configures a sensor for it, and
 * then programs the sensor when it asks for that. VehicleScreen stores the vehicle in the
 * top-level vehicleToConfigure, which FavouritesToggle, RelearnButton and ConfigureCommand all
 * read, so the screen must be composed before any of them runs. The manual ID switch and fields
 * write manualIDAsHexString. ConfigureCommand sends that string, or a random ID from the vehicle's
 * range when it is empty. Progress and results reach the user only through nfcSensorMessage.
 */
package com.example.nfc_app_android

import android.util.Log
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.Icon
import androidx.compose.material.ModalBottomSheetValue
import androidx.compose.material.Switch
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.sp
import java.util.Random
import kotlin.experimental.and
import kotlin.experimental.or

lateinit var vehicleToConfigure: Vehicle
/**
 * Top-level state, so the switch position survives leaving and reopening the vehicle screen.
 */
val useManualID = mutableStateOf(false)
/**
 * Eight hex digits or empty; empty tells ConfigureCommand to pick an ID itself.
 */
var manualIDAsHexString = ""
/**
 * Shared generator for automatic manual IDs, seeded once from the clock.
 */
val rand = Random(System.nanoTime())

@Composable
fun VehicleScreen(vehicleId: String?) {
    // Runs on every composition, so each recomposition restores this prompt over any earlier scan
    // result.
    nfcSensorMessage.value = "Move your NFC sensor in range to configure/ program it."
    // A missing or unknown id shows the problem text, clears the NFC command and skips the rest
    // of the screen.
    vehicleToConfigure =
        database.getVehicle(vehicleId?.toIntOrNull()) ?: run {
            nfcCommand = { }
            CustomColumn(ComposableSingletons.VehicleScreenKt.loadProblemText)
            return
        }
    // A null or empty appCode counts as incompatible, which hides the actions and scan status and
    // leaves the NFC command a no-op.
    val isCompatible =
        vehicleToConfigure.appCode?.isNotEmpty() ?: false

    nfcCommand = if (isCompatible) {
        { ConfigureCommand() }
    } else {
        { }
    }
    CustomColumn {
        TextS("Vehicle Details")
        VehiclePanelAdvanced(vehicleToConfigure, isCompatible)
        if (isCompatible) {
            TextS("Actions")
            Container(ComposableSingletons.VehicleScreenKt.vehicleActions)
        }

        if (useManualID.value) {
            ManualIDFields()
        }
        if (isCompatible) {
            TextS("Scan Status")
            NFCStatus()
        }
    }
}

@Composable fun FavouritesToggle() {
    // Local copy of the flag so the switch redraws at once; the vehicle object, the database and
    // the favourites list are updated alongside it.
    var isFavourite by remember { mutableStateOf(vehicleToConfigure.favourite) }
    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
        TextP("Favourite:")
        Switch(checked = isFavourite, onCheckedChange = {
            isFavourite = it
            vehicleToConfigure.favourite = it
            database.updateFavourite(vehicleToConfigure.uid, it)
            updateFavouritesList()
        })
    }

}


@Composable fun ManualIDToggle() {
    // Backed by the shared useManualID, so flipping this switch also shows or hides ManualIDFields
    // in VehicleScreen.
    var manualIDIsActive by remember { useManualID }
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        TextP("Manual ID:")
        Switch(
            checked = manualIDIsActive,
            onCheckedChange = {
                manualIDIsActive = it
                manualIDAsHexString = ""
            }
        )
    }
}

@Composable
fun ManualIDFields() {
    var manualIdDec by remember { mutableStateOf("") }
    var manualIDHex by remember { mutableStateOf("") }
    TextS("Manual ID (Dec)")
    Container {
        BasicTextField(
            value = manualIdDec,
            onValueChange = { newDec: String ->
                // Typing in the decimal field shows its hex in the other field, capped at
                // 7FFFFFFF, and that hex is the ID that ConfigureCommand sends; text that is not a
                // whole number is not taken.
                val newValue = if (newDec.isNotEmpty()) {
                    // Non-numeric or negative input returns early, so the field keeps its previous
                    // text.
                    val manualIDNumber = newDec.toULongOrNull() ?: return@BasicTextField
                    val maxHexSize = 8
                    if (manualIDNumber <= 2147483647u) {
                        // Gives lowercase, zero-padded hex, e.g. "255" becomes "000000ff";
                        // "3000000000" exceeds the cap and becomes "7FFFFFFF".
                        manualIDNumber.toString(16).padStart(maxHexSize, '0')
                    } else {
                        "7FFFFFFF"
                    }
                } else { "" }
                manualIdDec = newDec
                manualIDHex = newValue
                manualIDAsHexString = newValue },
            modifier = Modifier.fillMaxWidth(),
            textStyle = TextStyle(fontSize = 16.sp),
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Number
            ),
            singleLine = true
        )
    }
    // Letters only, because decimal digits are accepted by the isDigit check.
    val hexCharacters = arrayOf("A", "B", "C", "D", "E", "F", "a", "b", "c", "d", "e", "f")
    TextS("Manual ID (Hex)")
    Container {
        BasicTextField(
            value = manualIDHex,
            onValueChange = { newHex: String ->
                // Typing in the hex field shows its decimal in the other field; only hex
                // characters are taken, up to the eight that ConfigureCommand sends.
                if (newHex.length <= 8 && newHex.all { it.isDigit() || it.toString() in hexCharacters }) {
                    manualIDHex = newHex
                    // E.g. "ff" fills the decimal field with "255" and stores "000000ff" for
                    // sending.
                    manualIdDec = if (newHex.isNotEmpty()) { newHex.toLong(16).toString() } else { "" }
                    manualIDAsHexString = if (newHex.isNotEmpty()) { newHex.padStart(8, '0') } else { "" }
                } },
            modifier = Modifier.fillMaxWidth(),
            textStyle = TextStyle(fontSize = 16.sp),
            singleLine = true
        )
    }
}

@OptIn(ExperimentalMaterialApi::class)
@Composable
fun RelearnButton() {
    Row(modifier = Modifier.fillMaxWidth().clickable {
        // Opens the relearn procedure for the vehicle being configured.
        navController.navigate("relearn/${vehicleToConfigure.relearnType}")
    }, horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
        // The label is left out when relearnType is null, but the row stays clickable.
        vehicleToConfigure.relearnType?.let { TextP("Relearn: ${it}") }
        Icon(imageVector = Icons.Filled.ArrowDropDown, contentDescription = null) }
}


/**
 * Runs as the NFC command while a compatible vehicle is shown. It reads the sensor, checks its
 * wake ID, then configures it and, on status 8, programs it. Each exit leaves its outcome in
 * nfcSensorMessage.
 */
suspend fun ConfigureCommand() {
    Log.d("NFCDBG", "ConfigureCommand")
    nfcSensorMessage.value = "Attempting to configure sensor"
    var wakeIdHex: Byte = 0
    var freq: Byte = 0
    var profile: Byte = 0
    var appData: String = ""
    var configureStatus: Byte
    // Read first because its wakeId is checked below and the same status object is passed to
    // configureSensor and programSensor.
    val sensorStatus = sensorCommands.readSensorStatus()

    // The first two appCode characters are the wake ID and the last two the frequency, both hex,
    // e.g. "1215" gives 0x12 and 0x15.
    wakeIdHex = vehicleToConfigure.appCode?.take(2).toString().toInt(16).toByte()
    freq = vehicleToConfigure.appCode?.takeLast(2).toString().toInt(16).toByte()
    profile = vehicleToConfigure.appCodeVersion.toString().toInt(16).toByte()
    appData = vehicleToConfigure.app_code_data.toString()

    // Top bit of the frequency byte is set only for sensor frequencies starting with "4"
    val sensorFreqByte44: Byte = when (vehicleToConfigure.sensorFrequency?.substring(0, 1)) {
        "4" -> freq or 0x80.toByte()
        else -> freq and 0x7F.toByte()
    }

    // A mismatch stops here, before any write to the sensor.
    if (sensorStatus.wakeId.toString() != vehicleToConfigure.wakeID) {
        nfcSensorMessage.value = "This sensor is not compatible with this vehicle."
        return
    }

    var manualID = manualIDAsHexString
    if (manualIDAsHexString == "" &&
        vehicleToConfigure.rfIdMinimum != 0L) { // 0 Min manual Id is blocked.
        val rfidMin = vehicleToConfigure.rfIdMinimum //randomise manual Id if
        val rfidMax = vehicleToConfigure.rfIdMaximum //not provided
        // If either bound is null, manualID stays empty and is sent as such.
        if (rfidMin != null && rfidMax != null) {
            val range = rfidMax - rfidMin    //get range
            // The result lies in rfidMin..rfidMax-1, never rfidMax itself, or is rfidMin when the
            // two are equal.
            val random = rfidMin + (rand.nextDouble() * range).toLong()
            var randomHex = random.toString(16)
            // Pads to eight digits, e.g. min 1000, max 2000 and nextDouble 0.25 give 1250, which
            // is "4e2", "000004E2" after uppercasing.
            randomHex = ("00000000" + randomHex).takeLast(8)
            manualID = randomHex.uppercase()
        }
        Log.d("NFCDBG", "AUTO MANUAL ID: $manualID")
    }
    Log.d("NFCDBG", "MANUAL ID: $manualID")

    configureStatus = sensorCommands.configureSensor(sensorStatus,
        wakeIdHex,sensorFreqByte44,profile,manualID)

    // Status 0 means failure, 4 means configured, and 8 means the sensor also needs programming;
    // any other value leaves the "Attempting" message in place.
    if (configureStatus.toInt() == 0) {
        nfcSensorMessage.value = "Configuration Failed. Please Try Again"
        return
    }
    // Format the four chip ID bytes as one hex string
    var sensID0_hex = String.format("%02X", sensorStatus.id0.toByte())
    // For a Byte, %02X prints the unsigned value, so a negative byte still gives two digits, e.g.
    // -85 prints "AB".
    var sensID1_hex = String.format("%02X", sensorStatus.id1.toByte())
    var sensID2_hex = String.format("%02X", sensorStatus.id2.toByte())
    var sensID3_hex = String.format("%02X", sensorStatus.id3.toByte())
    val sensorID_hex_string = sensID0_hex + sensID1_hex + sensID2_hex + sensID3_hex
    if (configureStatus.toInt() == 4) {
        nfcSensorMessage.value = "Sensor with Chip ID: (${sensorID_hex_string}) Configured Successfully."
        return
    } else if (configureStatus.toInt() == 8) {
         nfcSensorMessage.value = "Programming Sensor..."
         // Takes the same wake ID, flagged frequency, profile and manual ID as the configure step,
         // plus the vehicle's app code data.
         val programStatus = sensorCommands.programSensor(
             sensorStatus, wakeIdHex, sensorFreqByte44, profile, appData, manualID
         )
         if (programStatus) {
             nfcSensorMessage.value = "Sensor With Chip ID: (${sensorID_hex_string}) Programmed Successfully."
         } else {
             nfcSensorMessage.value = "Programming Failed. Please Try Again"
         }
    }
}

fun ProgramSensor() {

}
