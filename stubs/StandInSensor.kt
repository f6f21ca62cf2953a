/*
 * Stand-in for a tyre-pressure sensor behind its NTAG I2C plus (no device can be had here). It is
 * the tag service that android.nfc.tech.NfcA talks to, so the app's own NfcA code runs unchanged:
 * it answers sector select, the session registers, and fast write / fast read of the 64-byte SRAM,
 * and it acts on each sensor command written to the SRAM from its own state, answering in the
 * sensor protocol's layout (fields coded with the per-answer key in byte 7).
 */
package stubs

import android.nfc.INfcTag
import android.nfc.Tag
import android.nfc.TransceiveResult
import android.nfc.tech.TagTechnology
import android.os.Bundle
import java.util.Random

class StandInSensor(
    var wakeId: Int = 45,
    var chipId: ByteArray = byteArrayOf(0x12, 0x34, 0x56, 0x78),
    /** The app code bytes 1 and 2 and the app code version that the sensor holds. */
    var appCode: ByteArray = byteArrayOf(0, 0, 0),
    var battery: Int = 180,
    var firmwareVersion: Int = 0x05,
    var status: Int = 0x01,
) : INfcTag.Default() {
    /** The program memory, from address 0xC000, and how far it has been written. */
    val memory = ByteArray(1024)
    var programmedLength = 0
    /** Every sensor command block written to the SRAM, in order. */
    val received = mutableListOf<ByteArray>()
    /** Exchanges left before the tag leaves the field; -1 keeps it in the field. */
    var exchangesBeforeLost = -1

    private val random = Random()
    private var sram = ByteArray(64)
    private var answerReady = false
    private var answers = 0
    private var sectorSelectPending = false

    fun tag(): Tag {
        val nfcA = Bundle().apply { putShort("sak", 0); putByteArray("atqa", byteArrayOf(0x44, 0)) }
        return Tag(byteArrayOf(4) + chipId + byteArrayOf(0x80.toByte(), 1), intArrayOf(TagTechnology.NFC_A), arrayOf(nfcA), 1, 1L, this)
            // Robolectric's NfcA.connect() only sets a flag, so the tag is marked connected as the NFC service would.
            .also { it.setConnectedTechnology(TagTechnology.NFC_A) }
    }

    /**
     * Every cookie counts as current here, whereas Android's NFC service answers false for a tag
     * from an earlier discovery.
     */
    override fun isTagUpToDate(cookie: Long) = true

    override fun transceive(nativeHandle: Int, data: ByteArray, raw: Boolean): TransceiveResult {
        if (exchangesBeforeLost == 0) return TransceiveResult(TransceiveResult.RESULT_TAGLOST, null)
        if (exchangesBeforeLost > 0) exchangesBeforeLost--
        if (sectorSelectPending) {
            sectorSelectPending = false
            // Passive ACK: the sector is taken by not answering.
            return failed()
        }
        return when (data[0].toInt() and 0xFF) {
            0xC2 -> { sectorSelectPending = true; done(ACK) }
            // Only page 0xEC is answered; a real NTAG I2C plus reads any page of the selected
            // sector.
            0x30 -> if ((data[1].toInt() and 0xFF) == 0xEC) done(sessionRegisters()) else failed()
            0xA6 -> { onSramWritten(data.copyOfRange(3, 67)); done(ACK) }
            // The page range in data[1] and data[2] is ignored and the whole SRAM comes back,
            // unlike the chip, which returns only the pages asked for.
            0x3A -> { answerReady = false; done(sram.copyOf()) }
            else -> failed()
        }
    }

    /** NC_REG: pass-through on, RF to I2C; NS_REG: RF field present, and SRAM_RF_READY once answered. */
    private fun sessionRegisters() = ByteArray(16).also {
        it[0] = 0x65
        it[6] = if (answerReady) 0x09 else 0x01
    }

    private fun onSramWritten(block: ByteArray) {
        received += block
        sram = ByteArray(64)
        sram[0] = block[0]
        answerReady = true
        val length = block[63].toInt() and 0xFF
        if (length !in 2..63 || crc8(block, length - 1) != (block[length - 1].toInt() and 0xFF)) {
            answer(0)
            return
        }
        val addressed = block.copyOfRange(1, 5).contentEquals(chipId)
        when (block[0].toInt() and 0xFF) {
            0x9C -> answer(status)
            0x69 -> sram[10] = battery.toByte()
            0xAC -> sram[9] = firmwareVersion.toByte()
            0x5A, 0xB6 -> answer(if (addressed) configure(block) else 0)
            0xD7 -> answer(if (addressed) program(block) else 0)
            0xCA -> answer(if (addressed) validate(block) else 0)
            else -> answer(0)
        }
    }

    /** 4: the sensor already holds that app code (and takes the new ID at once); 8: it must be programmed. */
    private fun configure(block: ByteArray): Int {
        if (!block.copyOfRange(6, 9).contentEquals(appCode)) return 8
        if ((block[0].toInt() and 0xFF) == 0xB6) chipId = block.copyOfRange(9, 13)
        return 4
    }

    private fun program(block: ByteArray): Int {
        val address = (((block[6].toInt() and 0xFF) shl 8) or (block[7].toInt() and 0xFF)) - 0xC000
        val count = block[8].toInt() and 0xFF
        block.copyInto(memory, address, 9, 9 + count)
        programmedLength = maxOf(programmedLength, address + count)
        return 0x0A
    }

    /** Bytes 9 and 10 must be the CRC-16 of what was programmed from byte 7 on; byte 6 = 1 takes bytes 2-5 as the new ID. */
    private fun validate(block: ByteArray): Int {
        val sent = ((block[9].toInt() and 0xFF) shl 8) or (block[10].toInt() and 0xFF)
        if (programmedLength < 7 || sent != crc16(memory.copyOfRange(7, programmedLength))) return 0x0E
        appCode = block.copyOfRange(6, 9)
        if (memory[6].toInt() == 1) chipId = memory.copyOfRange(2, 6)
        return 0x0A
    }

    /** The status layout: bytes 2-6 and 8-11 coded with the key in byte 7, XOR and addition alternating. */
    private fun answer(statusByte: Int) {
        // A random key whose parity alternates from answer to answer, so both codings are used.
        val key = random.nextInt(128) * 2 + answers++ % 2
        val fields = mapOf(2 to wakeId, 3 to chipId[0].toInt(), 4 to chipId[1].toInt(), 5 to chipId[2].toInt(),
            6 to chipId[3].toInt(), 8 to statusByte, 9 to appCode[0].toInt(), 10 to appCode[1].toInt(), 11 to appCode[2].toInt())
        sram[7] = key.toByte()
        for ((position, value) in fields) {
            sram[position] = (if ((position % 2 == 0) == (key % 2 == 0)) value xor key else value + key).toByte()
        }
    }

    private fun done(answer: ByteArray) = TransceiveResult(TransceiveResult.RESULT_SUCCESS, answer)
    private fun failed() = TransceiveResult(TransceiveResult.RESULT_FAILURE, null)

    companion object {
        private val ACK = byteArrayOf(0x0A)

        /** The sensor's CRC-8: polynomial 0x07, start 0. */
        fun crc8(bytes: ByteArray, length: Int): Int {
            var crc = 0
            for (i in 0 until length) {
                crc = crc xor (bytes[i].toInt() and 0xFF)
                repeat(8) { crc = (if (crc and 0x80 != 0) (crc shl 1) xor 0x07 else crc shl 1) and 0xFF }
            }
            return crc
        }

        /** The sensor's CRC-16: polynomial 0x1021, start 0xFFFF. */
        fun crc16(bytes: ByteArray): Int {
            var crc = 0xFFFF
            for (b in bytes) {
                crc = crc xor ((b.toInt() and 0xFF) shl 8)
                repeat(8) { crc = (if (crc and 0x8000 != 0) (crc shl 1) xor 0x1021 else crc shl 1) and 0xFFFF }
            }
            return crc
        }
    }
}
