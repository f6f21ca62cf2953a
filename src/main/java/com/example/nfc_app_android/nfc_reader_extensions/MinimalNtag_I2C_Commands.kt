package com.example.nfc_app_android.nfc_reader_extensions

import android.nfc.Tag
import android.nfc.TagLostException
import android.nfc.tech.NfcA
import java.io.IOException

/**
 * The few NTAG I2C plus commands that the sensor exchange needs, sent through NfcA: sector select,
 * a read of the session registers, and fast write / fast read of the 64-byte SRAM that the chip
 * passes through to the sensor on its I2C side.
 */
class MinimalNtag_I2C_Commands(tag: Tag, private val prod: Ntag_Get_Version.Prod) {
    private val nfcA: NfcA = NfcA.get(tag)

    /** Bytes in one SRAM block (pages 0xF0 to 0xFF). */
    val sramSize = 64

    /**
     * Selecting sector 0 right after connecting makes the session register page and the SRAM pages
     * below refer to sector 0.
     */
    fun connect() {
        nfcA.connect()
        sectorSelect(0)
    }

    /** Sector select is two packets: the first is answered with ACK, the second with silence. */
    private fun sectorSelect(sector: Int) {
        val ack = nfcA.transceive(byteArrayOf(0xC2.toByte(), 0xFF.toByte()))
        if (ack.isEmpty() || ack[0] != ACK) throw IOException("Sector select refused")
        // TagLostException is an IOException, so it is caught first and rethrown. Any other
        // IOException counts as the tag accepting the sector.
        try {
            nfcA.transceive(byteArrayOf(sector.toByte(), 0, 0, 0))
        } catch (e: TagLostException) {
            throw e
        } catch (e: IOException) {
            // Passive ACK: the tag accepts the sector by not answering.
        }
    }

    /** One byte of the session registers (0 = NC_REG ... 6 = NS_REG). */
    fun getSessionRegister(register: Int): Byte {
        val page = nfcA.transceive(byteArrayOf(READ, prod.sessionRegisterPage.toByte()))
        // READ returns four pages (16 bytes), so register must be 0 to 15. A larger index throws.
        return page[register]
    }

    fun writeSRAMBlock(data: ByteArray, listener: (() -> Unit)?) {
        // copyOf pads short data with zeros and cuts long data, so the write always covers the
        // whole 64-byte SRAM.
        val answer = nfcA.transceive(byteArrayOf(FAST_WRITE, SRAM_START, SRAM_END) + data.copyOf(sramSize))
        if (answer.isEmpty() || answer[0] != ACK) throw IOException("SRAM write refused")
        // The listener runs only after an ACK.
        listener?.invoke()
    }

    fun readSRAMBlock(): ByteArray = nfcA.transceive(byteArrayOf(FAST_READ, SRAM_START, SRAM_END))

    private companion object {
        const val READ: Byte = 0x30
        const val FAST_READ: Byte = 0x3A
        const val FAST_WRITE: Byte = 0xA6.toByte()
        const val SRAM_START: Byte = 0xF0.toByte()
        const val SRAM_END: Byte = 0xFF.toByte()
        const val ACK: Byte = 0x0A
    }
}
