/*
 * Shared Compose state for the progress text that APIRequest writes.
 */
@file:JvmName("APIRequestKt")

package com.example.nfc_app_android

import androidx.compose.runtime.mutableStateOf

val apiStatusMessage = mutableStateOf("Loading...")
