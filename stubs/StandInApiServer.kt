/*
 * Stand-in for the vehicle database web API (the real server can't be reached from here). It
 * listens on this machine only, checks the POST that APIRequest sends (request getAppData, a known
 * account with its password, and auth = HMAC-MD5 of time + username + password under the
 * account's key) and answers with that account's vehicles from its data file, or an HTTP error.
 * Run alone: java -cp <test classpath> stubs.StandInApiServerKt [port] [data file]
 */
package stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import org.json.JSONObject

const val API_PORT = 18080

class StandInApiServer(private val dataFile: File = File("stubs/api-accounts.json"), port: Int = API_PORT) {
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)

    init {
        server.createContext("/api/index-json.php") { exchange -> respond(exchange) }
    }

    fun start() = apply { server.start() }

    fun stop() = server.stop(0)

    private fun respond(exchange: HttpExchange) {
        val (code, body) = answer(exchange.requestBody.readBytes().toString(Charsets.UTF_8))
        val bytes = body.toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(code, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    /** The HTTP status and body for one request body. */
    fun answer(requestBody: String): Pair<Int, String> {
        val request = try { JSONObject(requestBody) } catch (e: Exception) { return 400 to error("not JSON") }
        if (request.optString("request") != "getAppData") return 400 to error("unknown request")
        val username = request.optString("username")
        val account = JSONObject(dataFile.readText()).getJSONObject("accounts").optJSONObject(username)
        if (account == null || account.getString("password") != request.optString("password")) {
            return 401 to error("unknown account")
        }
        val signed = request.optString("time") + username + request.optString("password")
        if (request.optString("auth") != hmacMd5(signed, account.getString("key"))) return 403 to error("bad signature")
        return 200 to account.getJSONArray("vehicles").toString()
    }

    private fun error(message: String) = JSONObject().put("error", message).toString()

    private fun hmacMd5(text: String, key: String): String {
        val mac = Mac.getInstance("HmacMD5")
        mac.init(SecretKeySpec(key.toByteArray(), "HmacMD5"))
        return mac.doFinal(text.toByteArray()).joinToString("") { "%02x".format(it) }
    }
}

fun main(args: Array<String>) {
    val port = args.getOrNull(0)?.toInt() ?: API_PORT
    StandInApiServer(File(args.getOrNull(1) ?: "stubs/api-accounts.json"), port).start()
    println("Stand-in API server on http://localhost:$port/api/index-json.php")
}
