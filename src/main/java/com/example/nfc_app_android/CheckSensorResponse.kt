/*
 * Unsigned byte fields for a sensor check reply, all zero until set: wake id, four id bytes,
 * status and app code values.
 */
package com.example.nfc_app_android

class CheckSensorResponse {
    var wakeId: UByte = 0u
    var id0: UByte = 0u
    var id1: UByte = 0u
    var id2: UByte = 0u
    var id3:UByte = 0u
    var sensorStatus: UByte = 0u
    var appCodeByte1: UByte = 0u
    var appCodeByte2: UByte = 0u
    var appCodeVersion: UByte = 0u
}
