/*
 * Reusable Compose building blocks for the app's screens: two layout wrappers, an NFC status card,
 * vehicle summary panels, a dropdown panel, three text styles and a coloured tag. The panels share
 * one look of a white background, a one-pixel-wide border and inner padding, and they nest the
 * text helpers and tags defined further down. NFCStatus reads the shared values nfcSensorDetected
 * and nfcSensorMessage. VehiclePanel navigates through the shared navController. DropdownPanel
 * keeps no open state of its own and uses a MutableState owned by the caller.
 */
package com.example.nfc_app_android

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.DropdownMenu
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun CustomColumn(content: @Composable () -> Unit) {
    // Padding is applied before verticalScroll, so the 16dp inset stays fixed around the scrolling
    // area instead of scrolling with the content.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(16.dp)
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.spacedBy(8.dp) // space between children
    ) {
        content()
    }
}

@Composable
fun Container(content: @Composable () -> Unit) {
    // Modifier order matters here: background and border are drawn at full width first, and the
    // padding then insets the content 16dp inside the grey line.
    Column(modifier = Modifier.fillMaxWidth()
        .background(Color.White)
        .border(BorderStroke(1.dp, brush = SolidColor(Color.LightGray)))
        .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        content()
    }
}

@Composable
fun NFCStatus() {
    // The colour is chosen from nfcSensorDetected, red when no sensor and green when one is
    // detected, and the Column below draws its border with it.
    var color = SolidColor(Color.Red)
    if (nfcSensorDetected.value) {
        color = SolidColor(Color.Green)
    }
    Column(modifier = Modifier.fillMaxWidth()
        .background(Color.White)
        .border(BorderStroke(1.dp, brush = color))
        .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // The text comes straight from nfcSensorMessage, so the card shows whatever message was
        // last stored there.
        Text(nfcSensorMessage.value)
    }
}

@Composable
fun VehiclePanel(vehicleForPanel: Vehicle, showMakeModel: Boolean = true) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(Color.White)
            .border(BorderStroke(1.dp, brush = SolidColor(Color.LightGray)))
            .padding(16.dp)
            .clickable {
                // Tapping anywhere on the row opens the route built from the vehicle's uid, for
                // example uid 42 gives "vehicle/42". launchSingleTop stops a second copy being
                // pushed when that route is already on top of the back stack.
                navController.navigate("vehicle/${vehicleForPanel.uid}") {
                    launchSingleTop = true
                }
            },
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top
    ) {
        // SpaceBetween on the Row keeps this text block at the left edge and pushes the tag to the
        // right edge.
        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            TextH(vehicleForPanel.years.toString())
            if (showMakeModel) {
                TextS("${vehicleForPanel.make} - ${vehicleForPanel.model}")
            }
        }
        // The null check must come first so that length is never read on null. Both a null appCode
        // and an empty "" fall through to the NOT COMPATIBLE tag.
        if (vehicleForPanel.appCode != null && vehicleForPanel.appCode.length > 0) {
            Tag("NFC", Color(101, 151, 251))
        } else {
            Tag("NOT COMPATIBLE", Color(101, 201, 201))
        }
    }
}

@Composable
fun VehiclePanelAdvanced(vehicleForPanel: Vehicle, compatible: Boolean) {
    // Compatibility is decided by the caller's flag, not by appCode. If compatible is true but
    // appCode is null, the string template prints "null".
    Container {
        TextH("${vehicleForPanel.make} - ${vehicleForPanel.model}")
        TextS(vehicleForPanel.years.toString())
        if (compatible) {
            TextS("App Code: ${vehicleForPanel.appCode}")
            TextS("App Code Version: ${vehicleForPanel.appCodeVersion}")
        }
    }
}

@Composable
fun DropdownPanel(expanded: MutableState<Boolean>, text: String, content: @Composable () -> Unit) {
    // The DropdownMenu sits inside this Box, so the menu opens anchored to the panel. Clicking the
    // row flips the caller's state, and tapping outside the menu closes it.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .background(Color.White)
            .border(BorderStroke(1.dp, brush = SolidColor(Color.LightGray)))
            .padding(8.dp),
        contentAlignment = Alignment.CenterStart
    ) {
        Row(
            modifier = Modifier.fillMaxWidth().clickable { expanded.value = !expanded.value },
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top
        ) {
            Text(text)
            Icon(imageVector = Icons.Filled.ArrowDropDown, contentDescription = null)
        }
        DropdownMenu(
            expanded = expanded.value,
            onDismissRequest = {expanded.value = false}
        ) {
            content()
        }
    }
}

@Composable
fun TextInformation(title: String, message: String) {
    // SpaceBetween pins the title to the left edge and the message to the right edge of the
    // full-width row.
    Row(modifier= Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top
    ) {
        TextP(title)
        TextP(message)
    }
}

@Composable
fun TextH(text: String) {
    // The header takes 80% of the width and a single line, so a long title is cut off rather than
    // pushing a neighbouring tag off the row.
    Text(text = text,
        modifier = Modifier.fillMaxWidth(.8f),
        fontSize = 18.sp,
        fontWeight = FontWeight.Bold,
        maxLines = 1,
    )
}

@Composable
fun TextP(text: String) {
    Text(text = text,
        fontSize = 16.sp,
        fontWeight = FontWeight.Normal
    )
}

@Composable
fun TextS(text: String) {
    Text(text = text,
        fontSize = 12.sp,
        fontWeight = FontWeight.Light
    )
}

@Composable
fun Tag(text: String, color: Color) {
    // Background comes before padding, so the colour fills the 8dp margin around the text as well.
    Row(
        modifier = Modifier
            .background(color)
            .padding(8.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        TextS(text)
    }
}
