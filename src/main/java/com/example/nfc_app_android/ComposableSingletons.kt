/*
 * Holds ready-made composable lambdas that the app's activities, screens and navigation graph use
 * as their content. Each nested object groups the lambdas for one screen or activity. Several
 * lambdas nest by calling one another: the theme wraps a full-size surface, which wraps the
 * screen, so calling the outermost lambda draws all three layers. The sensor lambdas read the
 * current values of checkSensorDetails and batteryMessage each time they run. The navigation
 * lambdas pull a string argument from the back stack entry before showing a screen.
 */
package com.example.nfc_app_android

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.navigation.NavBackStackEntry
import com.example.nfc_app_android.ui.theme.NfcappandroidTheme

internal object ComposableSingletons {
  object CheckSensorScreenKt {
    /**
     * Each sensor value is turned into a Byte and then formatted with %02X as two uppercase hex
     * digits. For example, 10 becomes "0A", and 255 becomes Byte -1, which the formatter prints
     * unsigned as "FF". The battery line is the only field shown as text rather than hex.
     */
    val sensorDetailFields: @Composable () -> Unit = {
      TextInformation(
        title = "Wake ID:",
        message = String.format("%02X", checkSensorDetails.value.wakeId.toByte())
      )
      TextInformation(
        title = "ID 0:",
        message = String.format("%02X", checkSensorDetails.value.id0.toByte())
      )
      TextInformation(
        title = "ID 1:",
        message = String.format("%02X", checkSensorDetails.value.id1.toByte())
      )
      TextInformation(
        title = "ID 2:",
        message = String.format("%02X", checkSensorDetails.value.id2.toByte())
      )
      TextInformation(
        title = "ID 3:",
        message = String.format("%02X", checkSensorDetails.value.id3.toByte())
      )
      TextInformation(
        title = "Sensor Status:",
        message = String.format("%02X", checkSensorDetails.value.sensorStatus.toByte())
      )
      TextInformation(
        title = "App Code Byte 1:",
        message = String.format("%02X", checkSensorDetails.value.appCodeByte1.toByte())
      )
      TextInformation(
        title = "App Code Byte 2:",
        message = String.format("%02X", checkSensorDetails.value.appCodeByte2.toByte())
      )
      TextInformation(
        title = "App Code Byte Version:",
        message = String.format("%02X", checkSensorDetails.value.appCodeVersion.toByte())
      )

      TextInformation(
        title = "Sensor Battery:",
        message = batteryMessage.value
      )
    }

    /**
     * Passes sensorDetailFields as the container's content, so the sensor fields show inside that
     * container and the scan status comes after it.
     */
    val checkSensorContent: @Composable () -> Unit = {
      TextS("Sensor Details")
      Container(
        content = sensorDetailFields
      )
      TextS("Scan Status")
      NFCStatus()
    }
  }

  object FavouritesScreenKt {
    val favouritesContent: @Composable () -> Unit = {
      TextS("Favourites")
      val vehicleList = remember { favouriteList }
      for (v in vehicleList) {
        // vehicleList is the favouriteList reference that remember keeps from the first
        // composition, and one VehiclePanel is drawn for each entry in it.
        VehiclePanel(v)
      }
    }
  }

  object LookupMenuScreenKt {
    /**
     * The RowScope receiver lets this text serve as the content slot of a Material button.
     */
    val lookupButtonText: @Composable RowScope.() -> Unit = { Text("Vehicle Lookup") }
  }

  object MainActivityKt {
    val loadingScreen: @Composable () -> Unit = { LoadingScreen() }

    /**
     * MaterialTheme.colors.background is read inside the theme wrapper from themedLoadingSurface,
     * so the surface takes the app theme's background colour.
     */
    val loadingSurface: @Composable () -> Unit = { Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colors.background) {
        loadingScreen()
      } }

    /**
     * This is the outermost layer of the loading chain: theme, then surface, then LoadingScreen.
     */
    val themedLoadingSurface: @Composable () -> Unit = { NfcappandroidTheme() {
        loadingSurface()
      } }
  }

  object MainMenuActivityKt {
    val mainScreen: @Composable () -> Unit = { MainScreenView() }

    val mainSurface: @Composable () -> Unit = { Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colors.background) {
        mainScreen()
      } }

    /**
     * This follows the same theme, surface and screen layering as the loading chain, with
     * MainScreenView at the centre.
     */
    val themedMainSurface: @Composable () -> Unit = { NfcappandroidTheme() {
        mainSurface()
      } }

    val bottomBar: @Composable () -> Unit = { BottomNavigationMenu() }

    /**
     * innerPadding is the padding the caller passes in, such as room kept for the bottom bar.
     * Applying it on the Box stops navigation destinations from drawing under that space.
     */
    val paddedNavigationGraph: @Composable (PaddingValues) -> Unit = { innerPadding: PaddingValues ->
      Box(modifier = Modifier.padding(innerPadding)) {
        NavigationGraph()
      }
    }
  }

  object NavigationKt {
    val lookupMenuDestination: @Composable (NavBackStackEntry) -> Unit = { LookupMenuScreen() }

    val vehicleLookupDestination: @Composable (NavBackStackEntry) -> Unit = { VehicleLookupScreen() }

    val favouritesDestination: @Composable (NavBackStackEntry) -> Unit = { FavouritesScreen() }

    val settingsDestination: @Composable (NavBackStackEntry) -> Unit = { SettingsScreen() }

    /**
     * If the entry has no arguments or no "vehicleId" string, the let block is skipped and the
     * destination shows nothing.
     */
    val vehicleDestination: @Composable (NavBackStackEntry) -> Unit = { backStackEntry: NavBackStackEntry ->
      backStackEntry.arguments?.getString("vehicleId")?.let { vehicleId ->
        VehicleScreen(vehicleId)
      }
    }

    /**
     * As with vehicleDestination, a missing "relearnType" argument leaves this destination empty.
     */
    val relearnDestination: @Composable (NavBackStackEntry) -> Unit = { backStackEntry: NavBackStackEntry ->
      backStackEntry.arguments?.getString("relearnType")?.let { relearnType ->
        RelearnScreen(relearnType)
      }
    }
  }

  object OptionsActivityKt {
    val greeting: @Composable () -> Unit = { Greeting(
        name = "Android"
      ) }

    val greetingSurface: @Composable () -> Unit = { Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colors.background) {
        greeting()
      } }

    val themedGreetingSurface: @Composable () -> Unit = { NfcappandroidTheme() {
        greetingSurface()
      } }

    /**
     * This draws the same Greeting as greeting, but without the theme or surface wrappers.
     */
    val previewGreeting: @Composable () -> Unit = { Greeting(
      name = "Android"
    ) }
  }

  object VehicleLookupScreenKt {
    val lookupContent: @Composable () -> Unit = {
      if (stringResource(R.string.show_region) == "true") {
        TextS("Region")
        RegionDropdown()
        RegionSensorMessage()
      }
      TextS("Make")
      MakeDropdown()
      TextS("Model")
      ModelDropdown()
      TextS("Results")
      VehiclesList()
    }
  }

  object VehicleScreenKt {
    /**
     * This is a fixed message with no retry logic; it only tells the user to restart the app.
     */
    val loadProblemText: @Composable () -> Unit = { TextP("A problem has occurred loading this vehicle. Please restart the app and try again.") }

    /**
     * The three vehicle actions appear in this order: relearn, favourites toggle, then manual ID
     * toggle.
     */
    val vehicleActions: @Composable () -> Unit = {
      RelearnButton()
      FavouritesToggle()
      ManualIDToggle()
    }
  }
}
