package com.example.nfc_app_android.nfc_reader_extensions

/**
 * CRC-16/CCITT-FALSE: polynomial 0x1021, start value 0xFFFF, MSB first, no final XOR.
 */
object CRC16Calculator {
    /** Returns the CRC as four upper-case hex digits, high byte first. */
    fun arrayUpdate16(bytes: ByteArray): String {
        // Check value: "123456789" gives "29B1".
        var crc = 0xFFFF
        for (b in bytes) {
            crc = crc xor ((b.toInt() and 0xFF) shl 8)
            for (bit in 0 until 8) {
                crc = if (crc and 0x8000 != 0) (crc shl 1) xor 0x1021 else crc shl 1
            }
            // The shifts let crc grow past 16 bits, so it is masked back after each byte.
            crc = crc and 0xFFFF
        }
        return String.format("%04X", crc)
    }
}
