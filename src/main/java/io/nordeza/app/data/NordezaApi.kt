/*
 * Wraps the app's HTTP calls to its server as suspend functions that run on Dispatchers.IO and,
 * apart from the Boolean probe, report outcomes as Result values instead of throwing. Each call
 * reads the server address and token from NordezaPrefs when it runs, so a change to them applies
 * to the next request. All requests go through one OkHttpClient shared by every instance. When get
 * or post receives a 401, it clears the stored prefs, signals NordezaSessionEvents and fails.
 */
package io.nordeza.app.data

import android.content.Context
import okhttp3.ConnectionPool
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import java.io.IOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class NordezaApi(private val ctx: Context) {
    // Shared HTTP client for all instances.
    companion object {
        /**
         * The call timeout of 20 s bounds the whole exchange. The connect, write and read limits
         * bound each phase. The pool keeps up to 8 idle connections for 5 minutes.
         */
        private val SHARED_HTTP: OkHttpClient = OkHttpClient.Builder()
            .connectTimeout(8, TimeUnit.SECONDS)
            .writeTimeout(8, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .callTimeout(20, TimeUnit.SECONDS)
            .retryOnConnectionFailure(true)
            .connectionPool(ConnectionPool(8, 5, TimeUnit.MINUTES))
            .build()
    }

    private val http: OkHttpClient get() = SHARED_HTTP

    private suspend fun base() = NordezaPrefs.getServer(ctx).trimEnd('/')
    /**
     * Without a stored token, requests send "Bearer " with nothing after it.
     */
    private suspend fun auth() = NordezaPrefs.getToken(ctx) ?: ""

    private fun jsonBody(json: JSONObject): RequestBody =
        json.toString().toRequestBody("application/json".toMediaType())

    suspend fun probeServer(): Boolean = withContext(Dispatchers.IO) {
        // A stored address that the URL builder rejects is reported as false too.
        val request = runCatching {
            Request.Builder()
                .url("${base()}/api/native/ping")
                .header("Accept", "application/json")
                .get()
                .build()
        }.getOrElse { return@withContext false }
        // newBuilder derives a client that shares the shared client's connection pool but has
        // shorter limits, so an unreachable server answers false within about 5 s.
        val probe = SHARED_HTTP.newBuilder()
            .connectTimeout(4, TimeUnit.SECONDS)
            .readTimeout(4, TimeUnit.SECONDS)
            .callTimeout(5, TimeUnit.SECONDS)
            .build()
        // Any exception of the call is reported as false.
        runCatching {
            probe.newCall(request).execute().use { it.isSuccessful }
        }.getOrDefault(false)
    }

    /**
     * Sends no Authorization header. Every failure, whether a server error, unreadable JSON or a
     * network fault, ends as a Result.failure whose message is user-facing French text.
     */
    suspend fun login(email: String, password: String): Result<JSONObject> =
        withContext(Dispatchers.IO) {
            runCatching {
                val server = base()
                val body = JSONObject().put("email", email).put("password", password)
                val req = Request.Builder()
                    .url("$server/api/auth/native-login")
                    .post(jsonBody(body))
                    .build()
                // Clause order matters: UnknownHostException, SocketTimeoutException and
                // SSLException are all IOException subclasses, so they must come before the
                // IOException clause to get their own messages.
                try {
                    http.newCall(req).execute().use {
                        // The body is read before the status check so that an error response can
                        // supply its JSON "error" field as the message.
                        val text = it.body?.string() ?: ""
                        if (!it.isSuccessful) {
                            val msg = try {
                                JSONObject(text).optString("error", "")
                                    .ifEmpty { "Serveur HTTP ${it.code}" }
                            } catch (_: Exception) { "Serveur HTTP ${it.code}" }
                            // Thrown as exactly RuntimeException, so the final Throwable clause
                            // rethrows it unchanged.
                            throw RuntimeException(msg)
                        }
                        try { JSONObject(text) }
                        catch (_: Exception) {
                            throw RuntimeException("Réponse invalide (HTTP ${it.code})")
                        }
                    }
                } catch (e: UnknownHostException) {
                    throw RuntimeException("Serveur introuvable. Vérifiez votre connexion Internet.")
                } catch (e: SocketTimeoutException) {
                    throw RuntimeException("Délai dépassé. Réessayez.")
                } catch (e: SSLException) {
                    // Mentionne explicitement le SSL pour aider le diagnostic
                    throw RuntimeException("Erreur SSL: ${e.message}")
                } catch (e: IOException) {
                    throw RuntimeException("Réseau indisponible: ${e.message ?: "vérifiez votre connexion"}")
                } catch (e: Throwable) {
                    // Toute autre erreur, sans planter l'app ; les messages rédigés plus haut passent tels quels
                    if (e.javaClass == RuntimeException::class.java) throw e
                    // Subclasses of RuntimeException, such as JSONException, fail the exact-class
                    // check and are wrapped here with their simple class name.
                    throw RuntimeException("Erreur (${e.javaClass.simpleName}): ${e.message ?: "inconnue"}")
                }
            }
        }

    /**
     * The path is appended to the base address as given, so it must start with "/".
     */
    suspend fun get(path: String): Result<JSONObject> =
        withContext(Dispatchers.IO) {
            runCatching {
                val req = Request.Builder()
                    .url(base() + path)
                    .addHeader("Authorization", "Bearer ${auth()}")
                    .get()
                    .build()
                // Un 401 efface la session ; les erreurs d'E/S (dont 429 et 5xx)
                // sont retentées jusqu'à 3 fois avec une courte pause.
                var lastFailure: IOException? = null
                // Retry trace: attempt 0 fails and waits 250 ms, attempt 1 fails and waits 700 ms,
                // attempt 2 rethrows. That is at most three requests and 950 ms of blocking sleep
                // on the IO thread.
                repeat(3) { attempt ->
                    try {
                        http.newCall(req).execute().use {
                            val text = it.body?.string() ?: "{}"
                            // Leaves both the repeat and the runCatching block with the parsed
                            // object. A 2xx body that is not a JSON object throws JSONException,
                            // which is not an IOException and so ends the loop without a retry.
                            if (it.isSuccessful) return@runCatching JSONObject(text)
                            val msg = try {
                                JSONObject(text).optString("error", "HTTP ${it.code}")
                            } catch (_: Exception) {
                                "HTTP ${it.code}"
                            }
                            if (it.code == 401) {
                                // Prefs are cleared before listeners are notified, so anything
                                // reacting to the event already sees no stored session.
                                NordezaPrefs.clear(ctx)
                                NordezaSessionEvents.notifyExpired()
                                throw NordezaHttpException(
                                    401,
                                    "Votre session a expiré. Reconnectez-vous une fois pour rétablir la synchronisation directe."
                                )
                            }
                            // 429 and 5xx become IOException so the catch below retries them.
                            // Other non-success codes throw NordezaHttpException with the server's
                            // message.
                            if (it.code != 429 && it.code < 500) {
                                throw NordezaHttpException(it.code, msg)
                            }
                            // For example, a 503 with {"error":"busy"} becomes
                            // IOException("busy"), is caught below and is retried.
                            throw IOException(msg)
                        }
                    } catch (e: IOException) {
                        lastFailure = e
                        if (attempt == 2) throw e
                        Thread.sleep(if (attempt == 0) 250L else 700L)
                    }
                }
                throw lastFailure ?: IOException("Actualisation momentanément indisponible")
            }
        }

    /**
     * Unlike get, makes a single attempt and does not translate network exceptions, so each one
     * reaches the Result unchanged.
     */
    suspend fun post(path: String, body: JSONObject): Result<JSONObject> =
        withContext(Dispatchers.IO) {
            runCatching {
                val req = Request.Builder()
                    .url(base() + path)
                    .addHeader("Authorization", "Bearer ${auth()}")
                    .post(jsonBody(body))
                    .build()
                http.newCall(req).execute().use {
                    val text = it.body?.string() ?: "{}"
                    if (!it.isSuccessful) {
                        val msg = try {
                            JSONObject(text).optString("error", "HTTP ${it.code}")
                        } catch (_: Exception) {
                            "HTTP ${it.code}"
                        }
                        if (it.code == 401) {
                            NordezaPrefs.clear(ctx)
                            NordezaSessionEvents.notifyExpired()
                            throw NordezaHttpException(
                                401,
                                "Votre session a expiré. Reconnectez-vous une fois pour continuer."
                            )
                        }
                        throw NordezaHttpException(it.code, msg)
                    }
                    // A successful response whose body is not a JSON object turns into a failed
                    // Result through JSONException.
                    JSONObject(text)
                }
            }
        }
}
