/*
 * Checks fixed answers: both CRCs on the usual check input, HMAC-MD5 on a known text and key, and
 * the mapping from sensor firmware version to program data key.
 */
package com.example.nfc_app_android

import androidx.test.core.app.ApplicationProvider
import com.example.nfc_app_android.nfc_reader_extensions.CRC16Calculator
import com.example.nfc_app_android.nfc_reader_extensions.CRC8Calculator
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.StandInSensor

@RunWith(RobolectricTestRunner::class)
class RulesTest {
    @Test
    fun crcsGiveTheirCheckValues() {
        val check = "123456789".toByteArray()
        // CRC-8 from start value 0 over the ASCII digits 1 to 9 gives 0xF4, and the CRC-16 gives
        // 29B1 as four hex digits.
        assertEquals(0xF4.toByte(), CRC8Calculator.arrayUpdate(0, check, check.size))
        assertEquals("29B1", CRC16Calculator.arrayUpdate16(check))
    }

    @Test
    fun requestsAreSignedWithHmacMd5() {
        val request = APIRequest(ApplicationProvider.getApplicationContext())
        assertEquals("750c783e6ab0b503eaa86e310a5db738", request.stringToHMACMD5("what do ya want for nothing?", "Jefe"))
    }

    @Test
    fun sensorVersionsMapToTheirProgramDataKeys() {
        val commands = SensorCommands(StandInSensor().tag())
        // 0x80 becomes -128 as a Byte, and the test expects it to map to invalid like 0x00.
        val keys = listOf(0x00, 0x01, 0x02, 0x1D, 0x1E, 0x7F, 0x80).map { commands.ConvertSensorVersionToKey(it.toByte()) }
        assertEquals(listOf("invalid", "V1", "V2", "V2", "V30", "V30", "invalid"), keys)
    }
}
