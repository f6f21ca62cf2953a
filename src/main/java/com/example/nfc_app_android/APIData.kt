/*
 * Holds one set of API login values: region, username, password and key.
 */
package com.example.nfc_app_android

class APIData constructor(
    var region: String,
    var username: Int,
    var password: String,
    var key: String
)
