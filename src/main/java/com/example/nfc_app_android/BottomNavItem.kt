/*
 * The fixed set of bottom navigation destinations. Each one pairs a label, a drawable icon and a
 * route string, and the sealed class allows exactly these three objects.
 */
package com.example.nfc_app_android

sealed class BottomNavItem(
    var title: String,
    var icon: Int,
    var route: String
) {
    object VehicleLookup : BottomNavItem("Lookup", R.drawable.ic_vehicle, "vehicle-lookup")
    object Favourites : BottomNavItem("Favourites", R.drawable.ic_favourites, "favourites")
    object Settings : BottomNavItem("Settings", R.drawable.ic_settings, "settings")
}
