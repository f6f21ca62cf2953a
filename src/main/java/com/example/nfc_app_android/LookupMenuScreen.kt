package com.example.nfc_app_android

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Button
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * The start screen of the main menu: a button that opens the vehicle lookup.
 */
@Composable
fun LookupMenuScreen() {
    Column(modifier = Modifier.padding(16.dp)) {
        // navController is not a parameter here, so it must already be set up when this button is
        // pressed.
        Button(
            onClick = { navController.navigate(BottomNavItem.VehicleLookup.route) },
            modifier = Modifier.fillMaxWidth(),
            content = ComposableSingletons.LookupMenuScreenKt.lookupButtonText
        )
    }
}
