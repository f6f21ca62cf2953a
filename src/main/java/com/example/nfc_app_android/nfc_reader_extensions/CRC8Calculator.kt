package com.example.nfc_app_android.nfc_reader_extensions

/**
 * CRC-8 with polynomial 0x07 (x^8 + x^2 + x + 1), MSB first, no reflection and no final XOR; the
 * start value is the caller's (the sensor commands start from 0).
 */
object CRC8Calculator {
    /**
     * Only the first length bytes are used, and a length above bytes.size throws. Check value:
     * "123456789" from 0 gives 0xF4.
     */
    fun arrayUpdate(crc: Byte, bytes: ByteArray, length: Int): Byte {
        var value = crc.toInt() and 0xFF
        for (i in 0 until length) {
            value = value xor (bytes[i].toInt() and 0xFF)
            for (bit in 0 until 8) {
                value = if (value and 0x80 != 0) (value shl 1) xor 0x07 else value shl 1
            }
            value = value and 0xFF
        }
        return value.toByte()
    }
}
