/*
 * Holds top-level state shared with MainMenuActivity and draws the main screen. A full-size
 * background image sits under a transparent Scaffold, whose bottom bar and content come from
 * precomputed composable singletons.
 */
@file:JvmName("MainMenuActivityKt")

package com.example.nfc_app_android

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.Scaffold
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController

lateinit var navController: NavHostController
/**
 * Suspend action that MainMenuActivity.onNewIntent runs for each scanned tag. It must be assigned
 * before a tag arrives, or the scan reports an error.
 */
lateinit var nfcCommand: suspend () -> Unit
/**
 * Rebuilt from each scanned tag in onNewIntent.
 */
lateinit var sensorCommands: SensorCommands

@OptIn(ExperimentalMaterialApi::class)
@Composable
fun MainScreenView() {
    // rememberNavController returns the same controller across recompositions, so this reassigns
    // the same instance. The global stays unset until the first composition.
    navController = rememberNavController()

    Box {
        Image(
            painter = painterResource(R.drawable.background),
            contentDescription = "background_image",
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.FillBounds
        )

        // The transparent background lets the image drawn earlier in the Box show through.
        Scaffold(
            backgroundColor = Color.Transparent,
            bottomBar = ComposableSingletons.MainMenuActivityKt.bottomBar,
            content = ComposableSingletons.MainMenuActivityKt.paddedNavigationGraph
        )
    }
}
