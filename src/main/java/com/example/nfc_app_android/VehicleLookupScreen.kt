package com.example.nfc_app_android

import android.annotation.SuppressLint
import androidx.compose.material.DropdownMenuItem
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList

@SuppressLint("StaticFieldLeak")
lateinit var database: VehicleDAO

var lookupDataLoaded                = false

var regionList  : SnapshotStateList<String>   = mutableStateListOf()
var region      : MutableState<String>  = mutableStateOf("")

var makeList    : SnapshotStateList<String>   = mutableStateListOf()
var make        : MutableState<String>  = mutableStateOf("")

var modelList   : SnapshotStateList<String>   = mutableStateListOf()
var model       : MutableState<String>  = mutableStateOf("")

var vehicleList : SnapshotStateList<Vehicle>  = mutableStateListOf()

//---------------------------------------------------------------------------------
/// Main Vehicle/Tyre Pressure Lookup Screen function
//---------------------------------------------------------------------------------
@Composable
fun VehicleLookupScreen()
{
    // lookupDataLoaded is a file-level flag, so the first load runs once per process rather than
    // once per composition; returning to this screen keeps the previous selections.
    if (!lookupDataLoaded) {
        lookupDataLoaded = true
        // On first load region is still "", so the makes come from database.getMakes("").
        updateMakeList()
    }

    // The order here is the on-screen order, from the heading down to the vehicle results.
    CustomColumn(ComposableSingletons.VehicleLookupScreenKt.lookupContent)
}   // Region drop down list and its sensor message (when show_region is on) -> Make drop down list -> Model drop down list -> List of vehicles

//---------------------------------------------------------------------------------
/// Function called once Region drop-down list changes
//---------------------------------------------------------------------------------
fun updateMakeList()
{
    // list of makes by region
    val makes = database.getMakes(region.value)

    // empty make drop-down list
    makeList.clear()

    // Set make as first option in list
    makeList.add("Choose Make...")

    // update make drop-down list by region
    makes?.forEach {
        // Null entries from the DAO are skipped, so makeList holds only the placeholder followed
        // by real makes.
        if (it != null) makeList.add(it)
    }

    // set "make" state var to the first entry in list
    make.value = makeList[0]

    // update model drop-down list for the selected make
    updateModelList()
}

//---------------------------------------------------------------------------------
/// Function called once Make drop-down list changes
//---------------------------------------------------------------------------------
fun updateModelList()
{
    // list of models by region and make
    val models = database.getModels(region.value,make.value)

    // empty model drop-down list
    modelList.clear()

    // Set model as first option in list
    modelList.add("Choose Model...")

    // update model drop-down list by region and make
    models?.forEach {
        // Null models are dropped in the same way, so index 0 is always the "Choose Model..."
        // placeholder.
        if (it != null) modelList.add(it)
    }

    // set "model" state var to the first entry in list
    model.value = modelList[0]

    // Show vehicle list by region, make and model
    updateVehicleList()
}

//---------------------------------------------------------------------------------
/// List of drop-down list items for region
//---------------------------------------------------------------------------------
@Composable
fun RegionDropdown()
{
    // regionList is never filled in this file, so this menu shows only what other code has added
    // to it.
    val regions     = remember { regionList }
    val regionIsOpen= remember { mutableStateOf(false) }

    // The panel title is the current region, which is "" until a region is picked.
    DropdownPanel(regionIsOpen, region.value) {
        regions.forEach { item ->
            DropdownMenuItem(onClick = {
                region.value = item
                regionIsOpen.value  = false
                updateMakeList()
            }) {
                TextP(item)
            }
        }
    }
}

//---------------------------------------------------------------------------------
/// List of drop-down list items for makes
//---------------------------------------------------------------------------------
@Composable
fun MakeDropdown()
{
    // remember returns the same global makeList instance, so updateMakeList changes it in place
    // and this menu recomposes without being given a new list.
    val makes    = remember { makeList }
    val makeIsOpen       = remember { mutableStateOf(false) }

    DropdownPanel(makeIsOpen, make.value) {
        // The placeholder is listed as an option too; picking it calls getModels with "Choose
        // Make..." as the make.
        makes.forEach { item ->
            DropdownMenuItem(onClick = {
                make.value  = item
                makeIsOpen.value     = false
                updateModelList()
            }) {
                TextP(item)
            }
        }
    }
}


//---------------------------------------------------------------------------------
/// List of drop-down list items for models
//---------------------------------------------------------------------------------
@Composable
fun ModelDropdown()
{
    // Like the other menus, this reads the shared modelList, so a region or make change also
    // refreshes this menu.
    val models      = remember { modelList }
    val modelIsOpen = remember { mutableStateOf(false) }

    DropdownPanel(modelIsOpen, model.value) {
        // Picking "Choose Model..." queries vehicles with the placeholder text as the model.
        models.forEach { item ->
            DropdownMenuItem(onClick = {
                model.value = item
                modelIsOpen.value = false
                updateVehicleList()
            }) {
                TextP(item)
            }
        }
    }
}

//---------------------------------------------------------------------------------
/// Show list of Vehicles for the Selected Region, Make and Model
//---------------------------------------------------------------------------------
fun updateVehicleList()
{
    // Vehicle (data record) by region, make and model
    val vehicles = database.getVehicles(region.value,make.value,model.value)

    // empty vehicle list
    vehicleList.clear()

    // Add vehicle (data record) to vehicle list
    vehicles?.forEach {
        // vehicleList is cleared before refilling, so each selection replaces the previous results
        // instead of adding to them.
        if (it != null) vehicleList.add(it)
    }
}

//---------------------------------------------------------------------------------
/// List of Vehicles for the Selected Region, Make and Model
//---------------------------------------------------------------------------------
@Composable
fun VehiclesList()
{
    val vehicles = remember { vehicleList }

    // Every vehicle is composed at once rather than lazily, so the cost grows with the number of
    // matches.
    vehicles.forEach { vehicle ->
        VehiclePanel(vehicle,false)
    }
}

//---------------------------------------------------------------------------------
/// Message for which sensor to use, based on selected region (NA / EU / AUSTRALIA)
//---------------------------------------------------------------------------------
@Composable
fun RegionSensorMessage()
{
    // Only the codes NA, AU and EU produce a message; any other region, including "", shows
    // nothing.
    when (region.value) {
        "NA" -> {
            TextS("Use the U-Pro Hybrid NFC Sensor")
        }
        "AU" -> {
            TextS("Use the U-Pro Hybrid NFC Sensor")
        }
        "EU" -> {
            TextS("Use the EU-Pro Hybrid NFC Sensor")
        }
        else -> {}
    }
}
