/*
 * Wires the app's screens to routes and offers a bottom bar for switching among three of them.
 * NavigationGraph registers each route string with the screen it shows. BottomNavigationMenu calls
 * navigate on the same navController, so a tap changes what the host displays. The bar watches the
 * controller's back stack as state and highlights the item whose route equals the current one.
 */
package com.example.nfc_app_android

import androidx.compose.foundation.layout.size
import androidx.compose.material.BottomNavigation
import androidx.compose.material.BottomNavigationItem
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState

@Composable
fun NavigationGraph() {
    // The app opens on lookupMenu, a route written here as a plain string rather than taken from
    // BottomNavItem.
    NavHost(navController, startDestination = "lookupMenu") {
        composable("lookupMenu") {
            LookupMenuScreen()
        }
        composable(BottomNavItem.VehicleLookup.route) {
            VehicleLookupScreen()
        }
        composable(BottomNavItem.Favourites.route) {
            FavouritesScreen()
        }
        composable(BottomNavItem.Settings.route) {
            SettingsScreen()
        }
        // A missing vehicleId argument reaches VehicleScreen as null.
        composable("vehicle/{vehicleId}") { backStackEntry ->
            VehicleScreen(vehicleId = backStackEntry.arguments?.getString("vehicleId"))
        }
        // With no relearnType the screen gets an empty string, which RelearnScreen treats as an
        // unknown code; relearn/OBDII, for example, passes OBDII.
        composable("relearn/{relearnType}") { backStackEntry ->
            RelearnScreen(relearnType = backStackEntry.arguments?.getString("relearnType") ?: "")
        }
    }
}


@Composable
fun BottomNavigationMenu() {
    val items = listOf(
        BottomNavItem.VehicleLookup,
        BottomNavItem.Favourites,
        BottomNavItem.Settings
    )

    BottomNavigation(backgroundColor = colorResource(R.color.NavigationMenuBack),
                     contentColor = colorResource(R.color.NavigationMenuIcon)) {
        // Reading the entry as state recomposes the bar after every navigation, which keeps the
        // highlight current.
        val navBackStackEntry by navController.currentBackStackEntryAsState()
        val currentRoute = navBackStackEntry?.destination?.route

        items.forEach { item ->
            val colorIconActive = colorResource(R.color.NavigationMenuIconActive)
            val colorIconInactive = colorResource(R.color.NavigationMenuIcon)
            // An item is selected only when the current route equals its route exactly. The empty
            // navigate builder leaves the controller's default options in place.
            BottomNavigationItem(
                icon = { Icon(painterResource(id = item.icon), contentDescription = item.title, modifier = Modifier.size(24.dp)) },
                label = { Text(text = item.title, fontSize = 9.sp) },
                alwaysShowLabel = true,
                selected = currentRoute == item.route,
                onClick = {
                    navController.navigate(item.route) {
                    }
                },
                selectedContentColor = colorIconActive,
                unselectedContentColor = colorIconInactive
            )
        }
    }
}
