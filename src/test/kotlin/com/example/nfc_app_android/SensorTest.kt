/*
 * Scans StandInSensor through the app's NFC handling and checks the message, the screen texts and
 * the sensor's resulting commands and memory: reading, configuring, refusing another wake ID,
 * manual IDs, programming, failed validation and a lost tag.
 */
package com.example.nfc_app_android

import org.json.JSONObject
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.AppHost
import stubs.StandInSensor

@RunWith(RobolectricTestRunner::class)
class SensorTest {
    @get:Rule
    val app = AppRule()

    private val aureliaCode = byteArrayOf(0x2D, 0xE3.toByte(), 0x04)

    private fun scan(sensor: StandInSensor) = AppHost.scan(app.menu, app.compose, sensor)

    /**
     * The first byte of each received command, as 0 to 255, is the command code.
     */
    private fun sentCommands(sensor: StandInSensor) = sensor.received.map { it[0].toInt() and 0xFF }

    @Test
    fun checkSensorShowsItsBytesAndTheBatteryLevel() {
        app.menu
        app.tap("Settings")
        val sensor = StandInSensor(appCode = aureliaCode)
        // Three scans of one sensor: its answers are coded with even and odd keys in turn.
        val shown = listOf(140, 160, 200).map { level ->
            sensor.battery = level
            scan(sensor)
            assertEquals("Sensor Scan Finished", nfcSensorMessage.value)
            // Only the texts between the Wake ID label and Scan Status are compared.
            app.texts().let { it.subList(it.indexOf("Wake ID:"), it.indexOf("Scan Status")) }
        }
        val fields = listOf("Wake ID:", "2D", "ID 0:", "12", "ID 1:", "34", "ID 2:", "56", "ID 3:", "78", "Sensor Status:", "01",
            "App Code Byte 1:", "2D", "App Code Byte 2:", "E3", "App Code Byte Version:", "04", "Sensor Battery:")
        // Battery 140, 160 and 200 are expected to read Low, Medium and High.
        assertEquals(listOf("Low", "Medium", "High").map { fields + it }, shown)
    }

    @Test
    fun compatibleSensorIsConfiguredWithARandomIdInTheVehiclesRange() {
        app.openVehicle("Aurelia", "Sprint", "04/2017")
        val sensor = StandInSensor(appCode = aureliaCode)
        scan(sensor)
        assertEquals("Sensor with Chip ID: (12345678) Configured Successfully.", nfcSensorMessage.value)
        assertEquals(0xB6, sentCommands(sensor).last())
        // Reads the four chip ID bytes high byte first, so 12 34 56 78 gives 0x12345678.
        val newId = sensor.chipId.fold(0L) { id, b -> (id shl 8) or (b.toLong() and 0xFF) }
        // 16777216 is 0x01000000 and until stops before 0x01FFFFFF, so the new ID must have high
        // byte 0x01.
        assertTrue("new ID $newId", newId in 16777216L until 33554431L)
    }

    @Test
    fun sensorWithAnotherWakeIdIsNotConfigured() {
        app.openVehicle("Aurelia", "Sprint", "04/2017")
        val sensor = StandInSensor(wakeId = 82, appCode = aureliaCode)
        scan(sensor)
        assertEquals("This sensor is not compatible with this vehicle.", nfcSensorMessage.value)
        assertFalse(sentCommands(sensor).any { it == 0x5A || it == 0xB6 })
    }

    @Test
    fun manualIdFieldsConvertAndTheHexIdReachesTheSensor() {
        app.openVehicle("Aurelia", "Sprint", "04/2017")
        // No text fields exist until switch 1, Manual ID, is on.
        assertEquals(0, app.fields().size)
        app.toggle(1)
        // 305419896 is 0x12345678, so the hex field shows 12345678.
        app.type(0, "305419896")
        assertEquals(listOf("305419896", "12345678"), app.fields())
        // 3000000000 is above Int.MAX_VALUE, and the hex field is expected to hold 7FFFFFFF.
        app.type(0, "3000000000")
        assertEquals("7FFFFFFF", app.fields()[1])
        // A decimal with a point and a nine-digit hex value both leave the fields as they were.
        app.type(0, "1.5")
        app.type(1, "123456789")
        assertEquals(listOf("3000000000", "7FFFFFFF"), app.fields())
        app.type(1, "ABCDEF")
        // 0xABCDEF is 11259375; the manual ID then reaches the sensor as 00 AB CD EF.
        assertEquals(listOf("11259375", "ABCDEF"), app.fields())
        val sensor = StandInSensor(appCode = aureliaCode)
        scan(sensor)
        assertTrue(nfcSensorMessage.value.endsWith("Configured Successfully."))
        assertArrayEquals(byteArrayOf(0, 0xAB.toByte(), 0xCD.toByte(), 0xEF.toByte()), sensor.chipId)
    }

    @Test
    fun blankSensorIsProgrammedWithTheVehiclesDataForItsVersion() {
        app.openVehicle("Kestrel", "Cargo", "06/2019")
        val sensor = StandInSensor(firmwareVersion = 0x05)
        scan(sensor)
        assertEquals("Sensor With Chip ID: (12345678) Programmed Successfully.", nfcSensorMessage.value)
        // Firmware 0x05 lies between 0x02 and 0x1D, which both map to V2, so the V2 data is
        // expected.
        val v2 = JSONObject(vehicleToConfigure.app_code_data!!).getString("V2").trimEnd(',').split(",")
        // The image is 2D F1 in place of the first two listed entries, then each further entry
        // parsed as hex after a two-character prefix.
        val expected = byteArrayOf(0x2D, 0xF1.toByte()) + v2.drop(2).map { it.substring(2).toInt(16).toByte() }
        assertArrayEquals(expected, sensor.memory.copyOf(sensor.programmedLength))
        assertEquals(2, sentCommands(sensor).count { it == 0xD7 })
        assertArrayEquals(byteArrayOf(0x2D, 0xF1.toByte(), 0x02), sensor.appCode)
    }

    @Test
    fun programmingFailsWhenTheValidationDoesNotMatch() {
        app.openVehicle("Kestrel", "Cargo", "06/2019")
        // The sensor holds a longer image from before, so its CRC-16 differs from the app's.
        val sensor = StandInSensor().apply { programmedLength = 200 }
        scan(sensor)
        assertEquals("Programming Failed. Please Try Again", nfcSensorMessage.value)
        // After a failed validation the app code stays all zero.
        assertArrayEquals(byteArrayOf(0, 0, 0), sensor.appCode)
    }

    @Test
    fun aLostTagOrAScanWithNoCommandEndsInTheErrorMessage() {
        app.menu
        // On the start menu no command waits for the tag, and the scan is expected to end in the
        // error text.
        scan(StandInSensor())
        assertEquals("Error. Please keep the tag close to your device whilst scanning.", nfcSensorMessage.value)
        assertFalse(nfcSensorDetected.value)
        app.tap("Settings")
        // Makes the tag drop out after five exchanges, in the middle of the Settings read.
        scan(StandInSensor().apply { exchangesBeforeLost = 5 })
        assertEquals("Error. Please keep the tag close to your device whilst scanning.", nfcSensorMessage.value)
        assertFalse(nfcSensorDetected.value)
    }
}
