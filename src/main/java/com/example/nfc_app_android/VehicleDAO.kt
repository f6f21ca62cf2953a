/*
 * Declares the Room queries over Vehicle2. There is an insert returning the new row id, whole-row
 * and favourite-only updates, and a full delete. The selects narrow from region to make to model
 * to the matching vehicles, and there are listings of all rows and of favourites.
 */
package com.example.nfc_app_android

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update

@Dao
interface VehicleDAO {
    //Insert
    @Insert
    fun insertVehicle(vehicle: Vehicle) : Long

    //Update
    @Update
    fun update(vehicle: Vehicle)

    /**
     * Writes only the Favorite column of the row with this uid, so the other columns keep their
     * stored values.
     */
    @Query("UPDATE Vehicle2 SET Favorite = :state WHERE uid = :id")
    fun updateFavourite(id: Int, state: Boolean)

    //Delete
    @Query("DELETE FROM Vehicle2")
    fun deleteAll()

    //Select
    @Query("SELECT * FROM Vehicle2 WHERE uid = :id LIMIT 1")
    fun getVehicle(id: Int?) : Vehicle?
    @Query("SELECT DISTINCT Region FROM Vehicle2 ORDER BY 1")
    fun getRegions(): List<String>

    @Query("SELECT DISTINCT Make FROM Vehicle2 WHERE Region = :region ORDER BY 1")
    fun getMakes(region: String): List<String>

    /**
     * Each distinct Model appears once, in ascending order, for a given region and make.
     */
    @Query("SELECT DISTINCT Model FROM Vehicle2 WHERE Region IS :region AND Make IS :make ORDER BY 1")
    fun getModels(region: String, make: String): List<String>

    @Query("SELECT * FROM Vehicle2 WHERE Region IS :region AND Make IS :make AND Model IS :model ORDER BY 1")
    fun getVehicles(region: String, make: String, model: String): List<Vehicle>

    @Query("SELECT * FROM Vehicle2")
    fun getAll(): List<Vehicle>

    /**
     * Room stores Boolean columns as integers, so favourites are the rows whose Favorite is 1.
     */
    @Query("SELECT * FROM Vehicle2 WHERE Favorite = 1")
    fun getFavourites(): List<Vehicle>


}
