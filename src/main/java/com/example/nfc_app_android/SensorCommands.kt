/*
 * Drives a sensor through the SRAM pass-through of an NTAG I2C tag: each sensor command fills a
 * buffer of the reader's SRAM size with a command byte, arguments and usually a CRC8, writes it,
 * waits in checkPassThrough for bit 0x08 of session register 6, then reads the SRAM reply. Replies
 * carry a random byte at index 7, and its parity picks how the other fields are unmasked: XOR for
 * even values, subtraction for odd ones. readSensorStatus yields the CheckSensorResponse whose ID
 * bytes configureSensor and programSensor echo back. programSensor reads the version, picks that
 * version's hex list from a JSON string, sends it in 48-byte pages, then sends a CRC16-based
 * validation command. Progress and failures are reported by assigning nfcSensorMessage.value.
 */
package com.example.nfc_app_android

import android.nfc.Tag
import android.util.Log
import com.example.nfc_app_android.nfc_reader_extensions.CRC16Calculator
import com.example.nfc_app_android.nfc_reader_extensions.CRC8Calculator
import com.example.nfc_app_android.nfc_reader_extensions.MinimalNtag_I2C_Commands
import com.example.nfc_app_android.nfc_reader_extensions.Ntag_Get_Version
import kotlinx.coroutines.delay
import org.json.JSONObject
import java.math.BigInteger
import kotlin.experimental.xor
import kotlin.math.roundToInt

/**
 * Connecting happens in the constructor, so creating an instance talks to the tag at once.
 * Subclasses reach the same tag and reader through the protected properties.
 */
open class SensorCommands(protected val tag: Tag) {

    /**
     * All command buffers are sized by reader.sramSize and index 63 is written, so that size must
     * be at least 64.
     */
    protected val reader: MinimalNtag_I2C_Commands =
        MinimalNtag_I2C_Commands(tag, Ntag_Get_Version.Prod.NTAG_I2C_1k_Plus)

    init {
        reader.connect()
    }

    /**
     * Returns a default CheckSensorResponse when the tag never reaches the expected session state
     * or the pass-through check fails. Otherwise it returns the fields decoded from reply bytes 2
     * to 11.
     */
    suspend fun readSensorStatus(): CheckSensorResponse {
        Log.d("DEAN", "readSensorStatus")

        // command and arguments that check wakeup status of the sensor and the current sensorID
        val readWakeupCommand = ByteArray(reader.sramSize)
        readWakeupCommand[0] = 156.toByte() // 10011100 0x9C WAKEUP_STATUS_ID
        readWakeupCommand[1] = 135.toByte() // STATUS_ID1_CHECK
        readWakeupCommand[2] = 129.toByte() // STATUS_ID2_CHECK
        // Index 63 holds the count of bytes the command uses, here the three set above; no CRC is
        // sent with this command.
        readWakeupCommand[63] = 3.toByte()

        // ensure the i2c device is in write mode
        var loopCount = 0
        // All three bits of mask 0x64 must be set in session register 0. loopCount is compared
        // before it increments, so the loop gives up on the 502nd failed read, after 501 waits of
        // 100 ms, about 50 seconds.
        while ((reader.getSessionRegister(0x00).toInt() and 0x64) != 0x64) {
            if (loopCount++ > 500) {
                Log.d("DEAN", "Reached 500 tries")
                return CheckSensorResponse() // exit out of this function. Sensor is likely not detected.
            }
            delay(100)
        }
        Log.d("DEAN:", "sessionRegisters set on nth try, n=$loopCount")

        // try to read the sensor data
        reader.writeSRAMBlock(readWakeupCommand, null)
        // The reply is read only after checkPassThrough sees the flag; on timeout the status
        // message is set and a default response returned.
        if (!checkPassThrough()) {
            nfcSensorMessage.value = ("Check Pass Through Failed 0x6394")
            return CheckSensorResponse()
        }
        val readStatusResponse = reader.readSRAMBlock()
        // Byte 7 is the random byte. Kotlin % keeps the sign, so -3 % 2 is -1 and goes to
        // decryptOdd, while -4 gives 0 and goes to decryptEven.
        val randomNumber = readStatusResponse[7]

        if (randomNumber % 2 == 0) {
            return decryptEven(readStatusResponse, randomNumber)
        } else {
            return decryptOdd(readStatusResponse, randomNumber)
        }
    }

    /**
     * Returns reply byte 10 read as unsigned, so 0xC8 becomes 200. 0 is also what comes back when
     * the pass-through check fails.
     */
    suspend fun readSensorBattery(): UByte {
        Log.d("DEAN", "readSensorBattery")

        val readBatteryCommand = ByteArray(reader.sramSize)
        readBatteryCommand[0] = 105.toByte() // 01101001 0x69 BATTERY_REMAIN_ID
        readBatteryCommand[1] = 0.toByte() // dummy
        readBatteryCommand[63] = 3.toByte()


        // command uses a calculated crc that only the sensor check
        val CRC = CRC8Calculator.arrayUpdate(
            0.toByte(),
            byteArrayOf(
                readBatteryCommand[0], readBatteryCommand[1]
            ),
            2
        )
        // The CRC8 starts from 0 and covers bytes 0 and 1 only; it sits right after them, so the
        // three counted bytes are command, dummy and CRC.
        readBatteryCommand[2] = CRC

        delay(50)
        reader.writeSRAMBlock(readBatteryCommand, null)
        if (!checkPassThrough()){
            nfcSensorMessage.value = "Check Pass Through Failed 0x4629"
            return 0.toUByte()
        }

        val readBatteryResponse = reader.readSRAMBlock()
        return readBatteryResponse[10].toUByte()
    }

    /**
     * An empty manualID sends the plain configure command; any other value sends the variant that
     * also writes a new ID. Either way the result is the unmasked product byte, or 0 when the
     * pass-through check fails.
     */
    suspend fun configureSensor(
        sensorDetails: CheckSensorResponse,
        appCode1: Byte,
        appCode2: Byte,
        appCodeVersion: Byte,
        manualID: String
    ): Byte {
        Log.d("DEAN", "configureSensor")
        var result: Byte;

        if (!manualID.equals("")) {
            // writes the manual Sensor ID to the sensor
            result = configureSensorCommandWithIDCommand(
                sensorDetails, appCode1,
                appCode2, appCodeVersion, manualID
            );
            return result

        }
        // does not write the manual sensor ID to the sensor
        result = configureSensorCommand(
            sensorDetails,
            appCode1,
            appCode2,
            appCodeVersion
        )
        return result
    }

    /**
     * Sends nine bytes plus a CRC8: the command, the four ID bytes from the status reply, a zero
     * and the three app-code bytes.
     */
    private suspend fun configureSensorCommand(
        sensorDetails: CheckSensorResponse,
        appCode1: Byte,
        appCode2: Byte,
        appCodeVersion: Byte
    ): Byte {
        Log.d("DEAN", "configureSensorCommand")

        val configureSensorCommand = ByteArray(reader.sramSize)
        configureSensorCommand[0] = 0x5A.toByte() // 01011010 0x5A CONFIGURE_ID
        configureSensorCommand[1] = sensorDetails.id0.toByte() // original sensor ID
        configureSensorCommand[2] = sensorDetails.id1.toByte() // original sensor ID
        configureSensorCommand[3] = sensorDetails.id2.toByte() // original sensor ID
        configureSensorCommand[4] = sensorDetails.id3.toByte() // original sensor ID
        configureSensorCommand[5] = 0.toByte() // dummy
        configureSensorCommand[6] = appCode1 // app code byte 1
        configureSensorCommand[7] = appCode2 // app code byte 2
        configureSensorCommand[8] = appCodeVersion // app code byte 3 (version)

        configureSensorCommand[63] = 10.toByte() // Total number of I2C bytes needed for the command
        val CRC = CRC8Calculator.arrayUpdate(
            0.toByte(),
            byteArrayOf(
                configureSensorCommand[0],
                configureSensorCommand[1],
                configureSensorCommand[2],
                configureSensorCommand[3],
                configureSensorCommand[4],
                configureSensorCommand[5],
                configureSensorCommand[6],
                configureSensorCommand[7],
                configureSensorCommand[8],
            ),
            9
        )
        configureSensorCommand[9] = CRC // iso CRC8 of the 9 byte command

        delay(50)
        reader.writeSRAMBlock(configureSensorCommand, null)
        if (!checkPassThrough()) {
            nfcSensorMessage.value = "Check Pass Through Failed 0x9280"

            return 0
        }

        val configureSensorResponse = reader.readSRAMBlock()
        val randomNumber = configureSensorResponse[7]
        val prodID: Byte
        // Byte 8 follows the same parity rule as decryptEven and decryptOdd. With random byte 0x03
        // and byte 8 of 0x10, the odd branch gives 0x10 - 0x03 = 0x0D; with 0x04, the even branch
        // gives 0x10 xor 0x04 = 0x14.
        if (randomNumber % 2 == 0) {
            prodID = (configureSensorResponse[8].toInt() xor randomNumber.toInt()).toByte()
        } else {
            prodID = (configureSensorResponse[8] - randomNumber).toByte()
        }
        return prodID
    }

    /**
     * manualID must have at least eight hex characters. Shorter text throws
     * StringIndexOutOfBoundsException, non-hex text throws NumberFormatException, and characters
     * after the eighth are ignored.
     */
    private suspend fun configureSensorCommandWithIDCommand(
        sensorDetails: CheckSensorResponse,
        appCode1: Byte,
        appCode2: Byte,
        appCodeVersion: Byte,
        manualID: String
    ): Byte {
        Log.d("DEAN", "configureSensorCommandWithIDCommand")
        var manAppCommand0: Byte
        var manAppCommand1: Byte
        var manAppCommand2: Byte
        var manAppCommand3: Byte
        Log.d("DEAN", manualID)
        // Each pair of hex digits becomes one byte, so "0A1B2C3D" yields 0x0A, 0x1B, 0x2C and
        // 0x3D. toUInt then toByte keeps the low eight bits, so "FF" becomes -1 as a signed Byte.
        manAppCommand0 = manualID.substring(0, 2).toUInt(16).toByte()
        manAppCommand1 = manualID.substring(2, 4).toUInt(16).toByte()
        manAppCommand2 = manualID.substring(4, 6).toUInt(16).toByte()
        manAppCommand3 = manualID.substring(6, 8).toUInt(16).toByte()
        Log.d("DEAN", "Manual ID: " + manAppCommand0 + " " + manAppCommand1 + " " + manAppCommand2 + " " + manAppCommand3)

        val configureSensorCommandWithID = ByteArray(reader.sramSize)
        configureSensorCommandWithID[0] = 182.toByte() // 10110110 0xB6 CONFIGURE_WITH_ID_ID
        configureSensorCommandWithID[1] = sensorDetails.id0.toByte() // original sensor ID
        configureSensorCommandWithID[2] = sensorDetails.id1.toByte() // original sensor ID
        configureSensorCommandWithID[3] = sensorDetails.id2.toByte() // original sensor ID
        configureSensorCommandWithID[4] = sensorDetails.id3.toByte() // original sensor ID
        configureSensorCommandWithID[5] = 0.toByte() // dummy
        configureSensorCommandWithID[6] = appCode1 // app code byte 1
        configureSensorCommandWithID[7] = appCode2 // app code byte 2
        configureSensorCommandWithID[8] = appCodeVersion // app code byte 3 (version)
        configureSensorCommandWithID[9] = manAppCommand0 // new sensor ID byte 1
        configureSensorCommandWithID[10] = manAppCommand1 // new sensor ID byte 2
        configureSensorCommandWithID[11] = manAppCommand2 // new sensor ID byte 3
        configureSensorCommandWithID[12] = manAppCommand3 // new sensor ID byte 4

        configureSensorCommandWithID[63] = 14.toByte() // Total number of I2C bytes needed for the command

        // The CRC8 runs over all 13 preceding bytes, so moving or adding a field means widening
        // this array and the count at index 63 together.
        val CRC = CRC8Calculator.arrayUpdate(
            0.toByte(),
            byteArrayOf(
                configureSensorCommandWithID[0],
                configureSensorCommandWithID[1],
                configureSensorCommandWithID[2],
                configureSensorCommandWithID[3],
                configureSensorCommandWithID[4],
                configureSensorCommandWithID[5],
                configureSensorCommandWithID[6],
                configureSensorCommandWithID[7],
                configureSensorCommandWithID[8],
                configureSensorCommandWithID[9],
                configureSensorCommandWithID[10],
                configureSensorCommandWithID[11],
                configureSensorCommandWithID[12]
            ),
            13
        )
        configureSensorCommandWithID[13] = CRC // iso CRC8 of the 13 byte command

        delay(50)
        reader.writeSRAMBlock(configureSensorCommandWithID, null)
        if (!checkPassThrough()) {
            nfcSensorMessage.value = ("Check Pass Through Failed 0x6395")
            return 0
        }

        val configureSensorResponse = reader.readSRAMBlock()
        val randomNumber = configureSensorResponse[7]
        val prodID: Byte
        // The product byte is decoded exactly as in configureSensorCommand.
        if (randomNumber % 2 == 0) {
            prodID = (configureSensorResponse[8].toInt() xor randomNumber.toInt()).toByte()
        } else {
            prodID = (configureSensorResponse[8] - randomNumber).toByte()
        }
        return prodID
    }

    /**
     * Returns true only when the validation reply decodes to sensorStatus 0x0A. A pass-through
     * timeout at any step returns false, and pages sent before it are not undone.
     */
    suspend fun programSensor(
        sensorDetails: CheckSensorResponse,
        appCode1: Byte, //SG Chemistry Application Code (first byte)
        appCode2: Byte, // SG Chemistry Application Code (second byte)
        appCodeVersion: Byte,
        data: String,
        manualID: String
    ): Boolean {

        // determine the required sensor version using product identifier command NAMED ReadSensorVersionCommand
        val sensorVer = ReadSensorVersionCommand()

        // Entries are hex strings with a "0x" prefix. Entries 0 and 1 are replaced by the app
        // codes below, and entries 2 to 6 by the manual ID and 0x01 when one is given, so the list
        // needs at least seven entries.
        val programData = getProgramDataFromVersion(data, sensorVer)

        // %02X formats a negative Byte as its unsigned value, so -1 becomes "FF". The later
        // substring(2).toInt(16) parse then restores the same byte.
        programData[0] = "0x" + String.format("%02X", appCode1)
        programData[1] = "0x" + String.format("%02X", appCode2)
        if (!manualID.equals("")) {
            val manAppCommand0 = manualID.substring(0, 2).toUInt(16).toByte()
            val manAppCommand1 = manualID.substring(2, 4).toUInt(16).toByte()
            val manAppCommand2 = manualID.substring(4, 6).toUInt(16).toByte()
            val manAppCommand3 = manualID.substring(6, 8).toUInt(16).toByte()
            programData[2] = "0x" + String.format("%02X", manAppCommand0)
            programData[3] = "0x" + String.format("%02X", manAppCommand1)
            programData[4] = "0x" + String.format("%02X", manAppCommand2)
            programData[5] = "0x" + String.format("%02X", manAppCommand3)
            programData[6] = "0x" + String.format("%02X", 1)
        }
        // iterate through the number of pages, 48 entries at a time
        val pages = Math.ceil(
            programData.size / 48.0
        ).toInt()
        // offset is the target address of each page. It is sent big-endian in bytes 6 and 7 and
        // advanced by 48 per page. With 100 entries, ceil(100 / 48.0) gives 3 pages of 48, 48 and
        // 4 entries at 0xC000, 0xC030 and 0xC060.
        var offset = 0xC000
        // j counts pages in step with i and selects the slice of programData for the current page.
        var j = 0
        for (i in 0 until pages) {
            // The percentage is computed before the page is sent, so with 100 entries the messages
            // read 0%, 48% and 96%.
            var percentComplete: Double =
                ((i / (programData.size / 48.0) * 100))
            var roundedPercCo = percentComplete.roundToInt()

            nfcSensorMessage.value = ("Programming: $roundedPercCo%")
            delay(1);
            val programSensorCommand = ByteArray(reader.sramSize)
            programSensorCommand[0] = 0xD7.toByte() // PROGRAM_ID
            programSensorCommand[1] = sensorDetails.id0.toByte() // original sensor ID
            programSensorCommand[2] = sensorDetails.id1.toByte() // original sensor ID
            programSensorCommand[3] = sensorDetails.id2.toByte() // original sensor ID
            programSensorCommand[4] = sensorDetails.id3.toByte() // original sensor ID
            programSensorCommand[5] = 0.toByte() // dummy
            programSensorCommand[6] = (offset shr 8).toByte() // offset
            programSensorCommand[7] = (offset and 255).toByte() // offset


            // index starts one below the first data slot at 9. After n data bytes it equals 8 + n,
            // the position of the last data byte, and the count, CRC position and length below are
            // derived from it.
            var index = 8

            // fill in sram scratch space with the page data, starting at index 9
            for (k in 0..47) {
                val keyIndex = j * 48 + k

                if (keyIndex < programData.size) {
                    // Drops the "0x" prefix and parses the rest as hex; an entry not in that form
                    // throws NumberFormatException.
                    programSensorCommand[k + 9] = programData[keyIndex].substring(2).toInt(16).toByte()
                    index = index + 1
                } else {
                    break
                }
            }
            j++
            programSensorCommand[8] = (index - 8).toByte() // number of data bytes to write to sensor

            // For a full page index is 56, so the CRC8 covers bytes 0 to 56, sits at 57, and index
            // 63 reports 58 bytes. A 4-entry page gives index 12, the CRC at 13 and a length of
            // 14.
            val crc1Arr = ByteArray(index + 1)
            System.arraycopy(programSensorCommand, 0, crc1Arr, 0, index + 1)
            val CRC = CRC8Calculator.arrayUpdate(0.toByte(), crc1Arr, crc1Arr.size)
            programSensorCommand[index+1] = CRC // iso CRC8 of the command bytes before it
            programSensorCommand[63] = (index + 2).toByte() // Total number of I2C bytes needed for the command


            delay(50);
            reader.writeSRAMBlock(programSensorCommand, null)
            if (!checkPassThrough()) {
                nfcSensorMessage.value = "Check Pass Through Failed 0x2163"
                return false
            }
            // The page reply is read to finish the exchange, but its content is not examined.
            reader.readSRAMBlock()
            offset += 48
        }
        nfcSensorMessage.value = "Programming Finished. Validating..."

        // WRITE VALIDATION
        val WRITE_VALIDATION_COMMAND = ByteArray(reader.sramSize)

        WRITE_VALIDATION_COMMAND[0] = 0xCA.toByte() // WRITE_VALIDATION_ID
        WRITE_VALIDATION_COMMAND[1] = sensorDetails.id0.toByte() // original sensor ID
        WRITE_VALIDATION_COMMAND[2] = sensorDetails.id1.toByte() // original sensor ID
        WRITE_VALIDATION_COMMAND[3] = sensorDetails.id2.toByte() // original sensor ID
        WRITE_VALIDATION_COMMAND[4] = sensorDetails.id3.toByte() // original sensor ID
        WRITE_VALIDATION_COMMAND[5] = 0.toByte() // dummy
        WRITE_VALIDATION_COMMAND[6] = appCode1 // app code byte 1
        WRITE_VALIDATION_COMMAND[7] = appCode2 // app code byte 2
        WRITE_VALIDATION_COMMAND[8] = appCodeVersion // app code byte 3 (version)
        var computedCheckSumString = ""
        // Checksums cover entries 7 onward only, one byte per entry. The list must have at least
        // seven entries, or the array size is negative.
        val checkSums = ByteArray(programData.size - 7)
        for (i in 7..programData.size - 1) {
            // Characters 2 and 3 are the two hex digits after "0x"; a longer entry contributes
            // only these two.
            val check1 = programData[i][2]
            val check2 = programData[i][3]
            val checkCharString = "" + check1 + check2

            computedCheckSumString += checkCharString
            computedCheckSumString += "0x" + checkCharString + ","
            // BigInteger.toByteArray adds a leading 0x00 for values of 0x80 and above, so "C8"
            // gives [0x00, 0xC8]. Summing the bytes into a Byte yields 0xC8 again, so
            // checkSumsTotal is simply the parsed byte.
            val checkSumBytes = BigInteger(checkCharString, 16).toByteArray()
            var checkSumsTotal: Byte = 0
            for (b in checkSumBytes) {
                checkSumsTotal = (checkSumsTotal + b).toByte()
            }
            checkSums[i-7] = checkSumsTotal
        }
        // The CRC16 result is handled as a hex string and split into the two bytes sent at indices
        // 9 and 10.
        var crc = CRC16Calculator.arrayUpdate16(checkSums)
        // A shorter result is padded to 4 characters. The two bytes below are then taken from
        // characters 0-1 and 2-3.
        crc = crc.padStart(4, '0')
        // This uses the same BigInteger summing as above: for a CRC string "3A7F", char1total is
        // 0x3A and char2total is 0x7F.
        var char1 = "" + crc[0] + crc[1]
        val char1Bytes = BigInteger(char1, 16).toByteArray()
        var char1total: Byte = 0
        for (b in char1Bytes) {
            char1total = (char1total + b).toByte()
        }
        var char2 = "" + crc[2] + crc[3]
        val char2Bytes = BigInteger(char2, 16).toByteArray()
        var char2total: Byte = 0
        for (b in char2Bytes) {
            char2total = (char2total + b).toByte()
        }
        WRITE_VALIDATION_COMMAND[9] = char1total
        WRITE_VALIDATION_COMMAND[10] = char2total
        // The CRC8 over bytes 0 to 10 goes to index 11, and index 63 counts these 12 bytes.
        val crc1Arr = ByteArray(11)

        System.arraycopy(WRITE_VALIDATION_COMMAND, 0, crc1Arr, 0, 11)
        val WRITECRC = CRC8Calculator.arrayUpdate(0.toByte(), crc1Arr, crc1Arr.size)

        WRITE_VALIDATION_COMMAND[11] = WRITECRC // iso CRC8 of the 11 byte command

        WRITE_VALIDATION_COMMAND[63] = 12.toByte() // Total number of I2C bytes needed for the command
        delay(70)
        reader.writeSRAMBlock(WRITE_VALIDATION_COMMAND, null)
        if (!checkPassThrough()) {
            nfcSensorMessage.value = "Check Pass Through Failed 0x5490"
            return false
        }
        val writeValidationResponse = reader.readSRAMBlock()
        // The validation reply is unmasked with the same parity rule as the status reply, and only
        // its sensorStatus is checked.
        val randomNumber = writeValidationResponse[7]
        val checkSensorResponse: CheckSensorResponse

        if (randomNumber % 2 == 0) {
            checkSensorResponse = decryptEven(writeValidationResponse, randomNumber)
        } else {
            checkSensorResponse = decryptOdd(writeValidationResponse, randomNumber)
        }

        if(checkSensorResponse.sensorStatus ==  0x0A.toUByte()) {
            return true
        }
        else {
            return false
        }
    }

    /**
     * Sends a three-byte command with no CRC and returns reply byte 9 as the version. A
     * pass-through timeout returns 0, which ConvertSensorVersionToKey maps to "invalid".
     */
    suspend fun ReadSensorVersionCommand(): Byte {
        Log.d("DEAN", "ReadSensorVersionCommand")
        val READ_SENSOR_VERSION_COMMAND = ByteArray(reader.sramSize)
        READ_SENSOR_VERSION_COMMAND[0] =  0xAC.toByte() // READ_VERSION_ID
        READ_SENSOR_VERSION_COMMAND[1] = 0x87.toByte() // dummy bytes
        READ_SENSOR_VERSION_COMMAND[2] = 0x78.toByte()
        READ_SENSOR_VERSION_COMMAND[63] = 3.toByte() // Total number of I2C bytes needed for the command
        delay(50)

        reader.writeSRAMBlock(READ_SENSOR_VERSION_COMMAND, null)
        if (!checkPassThrough()) {
            nfcSensorMessage.value = "Check Pass Through Failed 0x9836"
            return 0
        }
        val readVersionResponse = reader.readSRAMBlock()
        return readVersionResponse[9]
    }

    /**
     * getString throws JSONException when the key for this version is absent, such as "invalid"
     * unless the JSON has that key. An empty string makes last() throw NoSuchElementException.
     */
    fun getProgramDataFromVersion(data: String, version: Byte): Array<String> {
        val versionToFind = ConvertSensorVersionToKey(version)
        val json = JSONObject(data)
        var programDataString = json.getString(versionToFind)
        // remove last comma
        if (programDataString.last() == ',') {
            // Dropping one trailing comma keeps split from yielding an empty last entry, so
            // "0x01,0x02," becomes ["0x01", "0x02"]. Only one comma is removed, and spaces around
            // entries are kept.
            programDataString = programDataString.dropLast(1)
        }

        return programDataString.split(",").toTypedArray()

    }
    // just a simple check to ensure the sensor has completed executing the last command before sending a new one
    private suspend fun checkPassThrough(): Boolean {
        // Polls bit 0x08 of session register 6 up to 250 times with 5 ms pauses, about 1.25
        // seconds of waiting before reporting failure.
        var loopCount = 0
        while (loopCount < 250) {
            loopCount++
            if ((reader.getSessionRegister(6).toInt() and 0x08) == 0x08) return true
            delay(5);
        }
        return false
    }

    /**
     * An even random byte means XOR on bytes 2, 4, 6, 8 and 10 and subtraction on bytes 3, 5, 9
     * and 11. Subtraction wraps through toUByte: with random byte 4, a byte 3 of 0x02 gives -2,
     * read as 0xFE, and a byte 2 of 0x0D gives 0x09.
     */
    private fun decryptEven(readStatusResponse: ByteArray, randomNumber: Byte): CheckSensorResponse {
        var checkSensorResponse: CheckSensorResponse = CheckSensorResponse();
        checkSensorResponse.wakeId = (readStatusResponse[2] xor randomNumber).toUByte()
        checkSensorResponse.id0 = (readStatusResponse[3] - randomNumber).toUByte()
        checkSensorResponse.id1 = (readStatusResponse[4] xor randomNumber).toUByte()
        checkSensorResponse.id2 = (readStatusResponse[5] - randomNumber).toUByte()
        checkSensorResponse.id3 = (readStatusResponse[6] xor randomNumber).toUByte()
        checkSensorResponse.sensorStatus = (readStatusResponse[8]).xor(randomNumber).toUByte()
        checkSensorResponse.appCodeByte1 = (readStatusResponse[9] - randomNumber).toUByte()
        checkSensorResponse.appCodeByte2 = (readStatusResponse[10] xor randomNumber).toUByte()
        checkSensorResponse.appCodeVersion = (readStatusResponse[11] - randomNumber).toUByte()

        return checkSensorResponse
    }


    /**
     * An odd random byte means subtraction on bytes 2, 4, 6, 8 and 10 and XOR on bytes 3, 5, 9 and
     * 11, the mirror of decryptEven. For example, random byte 3 and a byte 8 of 0x0D give
     * sensorStatus 0x0A.
     */
    private fun decryptOdd(readStatusResponse: ByteArray, randomNumber: Byte): CheckSensorResponse {
        var checkSensorResponse: CheckSensorResponse = CheckSensorResponse();

        checkSensorResponse.wakeId = (readStatusResponse[2] - randomNumber).toUByte()
        checkSensorResponse.id0 = (readStatusResponse[3] xor randomNumber).toUByte()
        checkSensorResponse.id1 = (readStatusResponse[4] - randomNumber).toUByte()
        checkSensorResponse.id2 = (readStatusResponse[5] xor randomNumber).toUByte()
        checkSensorResponse.id3 = (readStatusResponse[6] - randomNumber).toUByte()
        checkSensorResponse.sensorStatus = (readStatusResponse[8] - randomNumber).toUByte()
        checkSensorResponse.appCodeByte1 = (readStatusResponse[9] xor randomNumber).toUByte()
        checkSensorResponse.appCodeByte2 = (readStatusResponse[10] - randomNumber).toUByte()
        checkSensorResponse.appCodeVersion = (readStatusResponse[11] xor randomNumber).toUByte()
        return checkSensorResponse
    }

    /**
     * Byte comparisons are signed. 0x01 gives "V1", 0x02 to 0x1D give "V2" and 0x1E to 0x7F give
     * "V30". 0x00 and any byte of 0x80 and above, being zero or negative, give "invalid".
     */
    fun ConvertSensorVersionToKey(sensorVersion: Byte): String {
            if(sensorVersion == 0x01.toByte())
            {
                return "V1"
            }
            else if (sensorVersion>=0x02.toByte() && sensorVersion < 0x1E) {
                return "V2"
            } else if (sensorVersion > 0x1D.toByte()) {
                return "V30"
            }
        return "invalid"
    }
}
