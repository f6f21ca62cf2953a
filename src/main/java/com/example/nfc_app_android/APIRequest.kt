/*
 * Fetches vehicle data from a remote API and stores it in the shared database. request() sends a
 * signed JSON POST through Volley, and the reply text is kept in jsonVehicleData with finished set
 * true. parseData() then turns that text into Vehicle rows for one region. Each new row is marked
 * as a favourite if it matches a key that storeFavourites() collected earlier, so storeFavourites
 * must run before parseData. Progress is reported through the shared apiStatusMessage state.
 */
package com.example.nfc_app_android

import android.content.Context
import android.util.Log
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import java.io.UnsupportedEncodingException
import java.nio.charset.Charset
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import kotlinx.coroutines.delay
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class APIRequest (
    var context: Context
){

    /**
     * Raw reply text from the latest successful request. parseData reads only this field, so a
     * reply must arrive before parsing.
     */
    var jsonVehicleData = ""
    /**
     * Cleared when a request starts and set only in onDataReceived. An error reply just logs, so
     * this stays false.
     */
    var finished = false
    /**
     * Keys are make, model and years joined with no separator, e.g. "Ford", "Focus" and "2010"
     * give "FordFocus2010". The list grows with each storeFavourites call and is never cleared.
     */
    private val favouritesList = ArrayList<String>()
    // One Volley queue serves every request, so each region or refresh does not start new threads.
    private val queue by lazy { Volley.newRequestQueue(context) }


    fun request(user: String, pass: String, hmac: String) {
        finished = false
        // Volley Request
        val url = context.getString(R.string.api_url)
        apiStatusMessage.value = "Fetching Database"
        Log.d("NFC_APP", "Querying API")



        val stringRequest = object: StringRequest(
            Request.Method.POST, url,
            Response.Listener { response ->
                onDataReceived(response)
            },
            Response.ErrorListener { error ->
                Log.d("NFC_APP", "Error is: ${error.message}")
            }
        ){
            override fun getBodyContentType(): String {
                return "application/json; charset=utf-8"
            }

            // Volley calls this when it builds the request body, so the timestamp and signature
            // are made at send time, not when request() is called.
            override fun getBody(): ByteArray {

                // Whole seconds, e.g. 1700000000123 ms becomes 1700000000.
                val timeStamp = (System.currentTimeMillis() / 1000)
                // Signs time, user and pass joined in that order, using hmac as the key. The
                // result is null if stringToHMACMD5 fails.
                val authentication = stringToHMACMD5("$timeStamp$user$pass", hmac) // Client Key

                val body = JSONObject()

                body.put("time", "$timeStamp")
                body.put("username", user)
                body.put("password", pass)
                body.put("auth", authentication)
                body.put("request", "getAppData")
                body.put("params", "")
                body.put("ipAddress", "127.0.0.151")
                // toByteArray() uses UTF-8, which matches the declared content type.
                return body.toString().toByteArray()

            }
        }

        // Add the request to the Volley RequestQueue
        queue.add(stringRequest)
    }

    /**
     * Collects keys for the rows the database now marks as favourites, skipping null entries, so
     * parseData can mark matching rows again.
     */
    fun storeFavourites(){
        // Favourites Functioning
        for(favourite in database.getFavourites().orEmpty()){
            if (favourite != null) {
                favouritesList.add("${favourite.make}${favourite.model}${favourite.years}")
            }
        }
    }

    fun onDataReceived(data: String){
        jsonVehicleData = data
        finished = true
    }

    /**
     * Every vehicle parsed here gets the given region and wakeID.
     */
    suspend fun parseData(region: String, wakeID: String){

        // The region is recorded before parsing, so it is listed even if the JSON fails.
        regionList.add(region)
        apiStatusMessage.value = "Parsing Data"
        Log.d("NFC_APP", "Parsing Data: $region")
        try {
            // The whole reply must be a JSON array. Otherwise a JSONException is logged, and the
            // status still ends at "Update Complete".
            val jsonArray = JSONArray(jsonVehicleData)
            for (i in 0 until jsonArray.length()) {
                val jsonObject = jsonArray.getJSONObject(i)

                // Extract values from each JSON array element
                val make = jsonObject.getString("make")
                // make, model and yearsAndMonths are required: a missing one throws and stops the
                // loop, but rows already inserted stay.
                val model = jsonObject.getString("model")
                val years = jsonObject.getString("yearsAndMonths")
                // The opt calls return "" for a missing string field and 0 for a missing number.
                val appCode = jsonObject.optString("appCode")
                val appCodeVersion = jsonObject.optString("appCodeVersion")
                val sensorFreq = jsonObject.optString("sensorFrequency")
                val appCodeData = jsonObject.optString("app_code_data")
                val relearnType = jsonObject.optString("relearnType")
                val rfidLower = jsonObject.optLong("rfIdMinimum")
                val rfidHigher = jsonObject.optLong("rfIdMaximum")


                val newVehicle = Vehicle(uid = 0,
                    region = region,
                    make = make,
                    model = model,
                    years = years,
                    appCode = appCode,
                    appCodeVersion = appCodeVersion,
                    sensorFrequency = sensorFreq,
                    app_code_data = appCodeData,
                    relearnType = relearnType,
                    rfIdMinimum = rfidLower,
                    rfIdMaximum = rfidHigher,
                    wakeID = wakeID)

                // The id returned by the insert, narrowed to Int, is what updateFavourite
                // receives.
                val vehicleID = database.insertVehicle(newVehicle).toInt()

                val rawVehicle = "${newVehicle.make}${newVehicle.model}${newVehicle.years}"
                if (rawVehicle in favouritesList) {
                    database.updateFavourite(id = vehicleID, state = true)
                }

                // i starts at 0, so three entries show 0 / 3, 1 / 3 and 2 / 3.
                apiStatusMessage.value = "Creating Vehicle: $i / ${jsonArray.length()}"
                // Pauses 1 ms per entry so other coroutines, such as the UI showing the status,
                // can run between inserts.
                delay(1)
            }

        } catch (e: JSONException) {
            e.printStackTrace()
        }
        apiStatusMessage.value = "Update Complete"
    }




    /**
     * Returns the HMAC-MD5 as lowercase hex, 32 characters for the 16-byte MAC, or null if the key
     * or algorithm fails.
     */
    fun stringToHMACMD5(s: String, keyString: String): String? {
        var result: String? = null

        try {
            val keySpec = SecretKeySpec(keyString.toByteArray(Charset.forName("UTF-8")), "HmacMD5")
            val mac = Mac.getInstance("HmacMD5")
            mac.init(keySpec)
            // The message is encoded as ASCII while the key is encoded as UTF-8, so non-ASCII text
            // signs differently from the key.
            val macArray = mac.doFinal(s.toByteArray(Charset.forName("ASCII")))
            val sb = StringBuffer()
            for (b in macArray) {
                // Masking makes the byte unsigned, e.g. -1 becomes "ff". A single digit such as
                // "a" is padded to "0a".
                var tmp = Integer.toHexString(b.toInt() and 0xFF)
                if (tmp.length == 1) {
                    sb.append('0')
                }
                sb.append(tmp)
            }
            result = sb.toString()
        } catch (e: UnsupportedEncodingException) {
            Log.d("NFC_APP", "ERROR1")
        } catch (e: InvalidKeyException) {
            Log.d("NFC_APP", "ERROR2")
        } catch (e: NoSuchAlgorithmException) {
            Log.d("NFC_APP", "ERROR3")
        }
        return result
    }

}
