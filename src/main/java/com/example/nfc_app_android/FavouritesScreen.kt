/*
 * Keeps an observable list of favourite vehicles, which updateFavouritesList rebuilds from the
 * database for FavouritesScreen.
 */
package com.example.nfc_app_android

import android.util.Log
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateListOf

var favouriteList = mutableStateListOf<Vehicle>()

@Composable
fun FavouritesScreen() {
    CustomColumn(ComposableSingletons.FavouritesScreenKt.favouritesContent)
}

fun updateFavouritesList() {
    Log.d("NfcDebug", "updateFavouritesList")

    val favArray = database.getFavourites()

    // Cleared first, so a null result from the database leaves the list empty, and null entries
    // are skipped.
    favouriteList.clear()

    if (favArray != null) {
        for (item in favArray) {
            if (item != null) {
                favouriteList.add(item)
            }
        }
    }
}
