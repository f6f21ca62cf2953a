/*
 * Compose layout for the loading screen: a full-screen scaffold in the loading colour, with the
 * logo above a status line and both centred. It also sets the shared navController and shows the
 * current value of apiStatusMessage as text.
 */
@file:JvmName("MainActivityKt")

package com.example.nfc_app_android

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.navigation.compose.rememberNavController

@Composable
fun LoadingScreen() {
    // rememberNavController keeps one controller across recompositions, so each assignment stores
    // the same instance.
    navController = rememberNavController()
    val statusMessage = apiStatusMessage
    Scaffold(
        backgroundColor = colorResource(id = R.color.LoadingScreen),
    ) { innerPadding ->
        Column(modifier = Modifier.fillMaxSize(), verticalArrangement = Arrangement.spacedBy(64.dp, Alignment.CenterVertically),horizontalAlignment = Alignment.CenterHorizontally) {
            Image(
                painterResource(id = R.drawable.logo),
                contentDescription = "background_image",
                contentScale = ContentScale.FillWidth
            )
            TextP(statusMessage.value)
        }
    }
}
