/*
 * Builds the app's Room database of Vehicle rows and hands out its DAO. The instance is cached in
 * a volatile companion field so that later getInstance calls reuse it.
 */
package com.example.nfc_app_android

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

@Database(entities = [Vehicle::class], version = 1, exportSchema = false)

abstract class VehicleDatabase : RoomDatabase() {

    abstract fun getVehicleDAO(): VehicleDAO

    companion object {
        @Volatile
        private var instance: VehicleDatabase? = null
        fun getInstance(context: Context): VehicleDatabase {
            if (instance != null) {
                return instance!!
            }
            // The application context keeps the database from holding an activity. Allowing
            // main-thread queries lets DAO calls run on the UI thread.
            instance = Room.databaseBuilder(context.applicationContext,
                VehicleDatabase::class.java ,"VehicleDatabase").allowMainThreadQueries()
                .build()
            return instance!!
        }
    }
}
