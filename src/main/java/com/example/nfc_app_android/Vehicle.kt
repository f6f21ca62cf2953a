/*
 * Defines the Room entity for one row of the Vehicle2 table. Each Kotlin property maps to a
 * capitalised column name, and every column except the key and Favorite is nullable.
 */
package com.example.nfc_app_android

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Room assigns the uid on insert when it is left as 0. The property years maps to the Year column.
 * favourite is the only var and defaults to false.
 */
@Entity(tableName = "Vehicle2")
data class Vehicle(
    @PrimaryKey(autoGenerate = true)
    val uid: Int,
    @ColumnInfo(name = "Region")
    val region: String?,
    @ColumnInfo(name = "WakeID")
    val wakeID: String?,
    @ColumnInfo(name = "Make")
    val make: String?,
    @ColumnInfo(name = "Model")
    val model: String?,
    @ColumnInfo(name = "Year")
    val years: String?,
    @ColumnInfo(name = "AppCode")
    val appCode: String?,
    @ColumnInfo(name = "AppCodeVersion")
    val appCodeVersion: String?,
    @ColumnInfo(name = "SensorFrequency")
    val sensorFrequency: String?,
    @ColumnInfo(name = "AppCodeData")
    val app_code_data: String?,
    @ColumnInfo(name = "RelearnType")
    val relearnType: String?,
    @ColumnInfo(name = "MinRfID")
    val rfIdMinimum: Long?,
    @ColumnInfo(name = "MaxRfID")
    val rfIdMaximum: Long?,
    @ColumnInfo(name = "Favorite")
    var favourite: Boolean = false
)
