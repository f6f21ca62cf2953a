/*
 * Shows relearn information. RelearnScreen maps a relearn type code to a string resource, then
 * renders a heading and the resolved text inside the app's column and container composables.
 */
package com.example.nfc_app_android

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext

@Composable
fun RelearnScreen(relearnType: String) {
    // Unknown relearn types fall back to the indirect description
    var relearnText = R.string.relearn_indirect
    // Codes must match exactly and with the same case, so "obdii" keeps the default text.
    when (relearnType) {
        "DEALER-ONLY" -> relearnText = R.string.relearn_dealer_only
        "TRIGGER" -> relearnText = R.string.relearn_trigger
        "OBDII" -> relearnText = R.string.relearn_obdii
        "AUTO-SELF" -> relearnText = R.string.relearn_auto_self
        "STATIONARY" -> relearnText = R.string.relearn_stationary
        "AUTO-MANUAL" -> relearnText = R.string.relearn_auto_manual
    }
    CustomColumn {
        TextS("Relearn Information")
        Container {
            // The text is resolved through the current context's resources, so it follows the
            // device's active configuration.
            LocalContext.current.resources.getString(relearnText).let {
                TextP(it)
            }
        }
    }
}
