// Stand-in for the unavailable NORDEZA backend (tests and the start): frame, seed, auth, events, SSE, pages, media.
package io.nordeza.stub

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.Instant
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import java.util.zip.CRC32
import java.util.zip.Deflater
import org.json.JSONArray
import org.json.JSONObject

class Req(val method: String, val path: String, val query: Map<String, String>, val body: JSONObject, val user: JSONObject?, val groups: List<String>) {
    fun q(name: String, def: String = "") = query[name]?.takeIf { it.isNotBlank() } ?: def
    val username get() = user?.optString("username").orEmpty()
}

class Resp(val status: Int, val type: String, val bytes: ByteArray)

class StandInServer private constructor(private val http: HttpServer, val seed: JSONObject) {
    val url get() = "http://127.0.0.1:${http.address.port}"
    /** Largest page any list answers, whatever `limit` asks (tests may lower it to see paging). */
    var pageSize = seed.optInt("pageSize", 10)
    /** "METHOD /path?query" of every request, oldest first. */
    val requests = CopyOnWriteArrayList<String>()
    /** The update file served by /api/native/admin/app-version (its sha256 is computed on each check). */
    var updateFile: ByteArray = seed.getJSONObject("appVersion").let { v -> ("NORDEZA ${v.getString("versionName")}\n").repeat(2000).toByteArray() }
    private val tokens = ConcurrentHashMap<String, JSONObject>()
    private val streams = CopyOnWriteArrayList<LinkedBlockingQueue<String>>()
    private val routes = mutableListOf<Triple<String, Regex, (Req) -> Resp>>()
    private val pool = Executors.newCachedThreadPool { r -> Thread(r, "stand-in").apply { isDaemon = true } }

    // ---- API for tests ----
    fun stop() { streams.forEach { it.offer("") }; http.stop(0); pool.shutdownNow() }
    /** Every issued token stops working (the next call answers 401). */
    fun revokeAll() = tokens.clear()
    /** A seeded or created record of a collection ("deposits", "withdrawals", "files", "messages"...), live. */
    fun row(collection: String, id: String): JSONObject? = synchronized(this) { list(collection).firstOrNull { it.optString("id") == id } }
    fun list(collection: String): List<JSONObject> = seed.optJSONArray(collection)?.let { a -> (0 until a.length()).map { a.getJSONObject(it) } } ?: emptyList()
    /** A new SMS for the sub user (collection "sms", the messages list, or "notifications"); the stream sends "sms". */
    fun addSms(sender: String, body: String, amount: Long? = null, collection: String = "sms"): String = synchronized(this) {
        val id = "sms-" + UUID.randomUUID().toString().take(8)
        seed.getJSONArray(collection).put(JSONObject().put("id", id).put("sender", sender).put("body", body)
            .put("amount", amount ?: JSONObject.NULL).put("receivedAt", now()))
        emit("sms")
        id
    }

    // ---- helpers for the route files ----
    internal fun now(): String = Instant.now().toString()
    internal fun add(collection: String, o: JSONObject) = seed.getJSONArray(collection).put(o)
    internal fun platform(idOrCode: String) = list("platforms").firstOrNull { it.optString("id") == idOrCode || it.optString("code") == idOrCode }
    internal fun emit(type: String) = streams.forEach { it.offer(type) }
    /** Records a transaction event (read by the alarm poll and the admin overview's recent activity). */
    internal fun event(kind: String, amount: Long, platformCode: String, actor: String, title: String, body: String) {
        val events = seed.getJSONArray("events")
        val id = list("events").maxOfOrNull { it.optLong("id") }?.plus(1) ?: 1
        events.put(JSONObject().put("id", id).put("kind", kind).put("amount", amount).put("platformCode", platformCode)
            .put("actor", actor).put("at", now()).put("title", title).put("body", body))
    }
    internal fun on(method: String, pattern: String, handler: (Req) -> Resp) {
        routes += Triple(method, Regex(pattern.replace(Regex("\\{\\w+}"), "([^/]+)")), handler)
    }
    internal fun json(o: JSONObject, status: Int = 200) = Resp(status, "application/json; charset=utf-8", o.toString().toByteArray())
    internal fun err(status: Int, message: String) = json(JSONObject().put("error", message), status)
    /** Case-insensitive search in every value of the record; digits are also matched ignoring spaces and a +225/00225 prefix. */
    internal fun matches(o: JSONObject, q: String): Boolean {
        if (q.isBlank()) return true
        val text = o.keys().asSequence().joinToString(" ") { o.opt(it).toString() }.lowercase()
        val digits = q.filter(Char::isDigit).removePrefix("00225").removePrefix("225")
        return text.contains(q.trim().lowercase()) || (digits.length >= 4 && text.filter { it.isDigit() || it == ' ' }.replace(" ", "").contains(digits))
    }
    /** One page of rows from `cursor` (an offset), at most min(limit, pageSize) long. */
    internal fun page(req: Req, rows: List<JSONObject>, shape: (JSONObject) -> JSONObject): JSONObject {
        val from = req.q("cursor").toIntOrNull()?.coerceAtLeast(0) ?: 0
        val size = minOf(req.q("limit").toIntOrNull() ?: pageSize, pageSize)
        val slice = rows.drop(from).take(size)
        val next = from + slice.size
        return JSONObject().put("items", JSONArray(slice.map(shape))).put("total", rows.size)
            .put("nextCursor", if (next < rows.size) next.toString() else JSONObject.NULL)
    }
    /** A copy of the record without the given keys, its platform code as {code, name}. */
    internal fun shape(o: JSONObject, vararg drop: String): JSONObject {
        val c = JSONObject(o.toString())
        drop.forEach { c.remove(it) }
        if (o.has("platform")) c.put("platform", platform(o.getString("platform")).let { p ->
            JSONObject().put("code", o.getString("platform")).put("name", p?.optString("name") ?: o.getString("platform"))
        })
        return c
    }

    private fun handle(ex: HttpExchange) {
        val path = ex.requestURI.rawPath
        val query = (ex.requestURI.rawQuery ?: "").split('&').filter { it.isNotEmpty() }.associate {
            val (k, v) = (it.split('=', limit = 2) + "").take(2)
            URLDecoder.decode(k, "UTF-8") to URLDecoder.decode(v, "UTF-8")
        }
        requests += "${ex.requestMethod} ${ex.requestURI}"
        val user = ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")?.trim()?.let { tokens[it] }
        val resp = try {
            val text = ex.requestBody.readBytes().toString(Charsets.UTF_8)
            val body = if (text.isBlank()) JSONObject() else JSONObject(text)
            when {
                path == "/api/native/sub/stream" && user != null -> return stream(ex)
                path.startsWith("/api/") && path != "/api/native/ping" && path != "/api/auth/native-login" && user == null ->
                    err(401, "Session expirée ou invalide")
                path.contains("/admin/") && path.startsWith("/api/") && user?.optString("role") != "ADMIN" -> err(403, "Accès réservé aux administrateurs")
                !path.startsWith("/api/") -> Resp(200, "text/html; charset=utf-8", page(path, user).toByteArray())
                else -> {
                    val match = routes.firstNotNullOfOrNull { (m, re, h) -> re.matchEntire(path)?.takeIf { m == ex.requestMethod }?.let { h to it } }
                    if (match == null) err(404, "Introuvable : ${ex.requestMethod} $path")
                    else synchronized(this) { match.first(Req(ex.requestMethod, path, query, body, user, match.second.groupValues.drop(1))) }
                }
            }
        } catch (e: Exception) {
            err(400, "Requête invalide : ${e.message}")
        }
        ex.responseHeaders.add("Content-Type", resp.type)
        ex.sendResponseHeaders(resp.status, if (resp.bytes.isEmpty()) -1 else resp.bytes.size.toLong())
        ex.responseBody.use { it.write(resp.bytes) }
    }

    /** Server-sent events: "hello" on connect, then each emitted type; a comment every 15 s keeps the line open. */
    private fun stream(ex: HttpExchange) {
        val queue = LinkedBlockingQueue<String>()
        streams += queue
        ex.responseHeaders.add("Content-Type", "text/event-stream")
        ex.responseHeaders.add("Cache-Control", "no-cache")
        ex.sendResponseHeaders(200, 0)
        try {
            ex.responseBody.use { out ->
                var type: String? = "hello"
                while (true) {
                    out.write((if (type == null) ": ping\n\n" else "event: $type\ndata: {\"at\":\"${now()}\"}\n\n").toByteArray())
                    out.flush()
                    type = queue.poll(15, TimeUnit.SECONDS)
                    if (type == "") break
                }
            }
        } catch (_: Exception) {
        } finally {
            streams -= queue
        }
    }

    private fun page(path: String, user: JSONObject?): String {
        val who = user?.let { "Connecté : ${it.optString("username")} (${it.optString("role")})" } ?: "Session transmise par l'application"
        val title = if (path.startsWith("/sub")) "NORDEZA · Espace sous-compte" else "NORDEZA · Console web"
        return "<!doctype html><html><head><meta charset=\"utf-8\"><title>$title</title></head><body><h1>$title</h1><p>$path</p><p>$who</p></body></html>"
    }

    private fun login(req: Req): Resp {
        val email = req.body.optString("email").trim()
        val password = req.body.optString("password")
        if (email.isEmpty() || password.isEmpty()) return err(400, "E-mail et mot de passe requis")
        val user = list("users").firstOrNull { it.getString("email").equals(email, true) && it.getString("password") == password }
            ?: return err(401, "Identifiants incorrects")
        val token = UUID.randomUUID().toString()
        tokens[token] = user
        return json(JSONObject().put("token", token).put("role", user.getString("role"))
            .put("user", JSONObject().put("id", user.getString("id")).put("email", user.getString("email")).put("username", user.getString("username"))))
    }

    init {
        on("GET", "/api/native/ping") { json(JSONObject().put("ok", true).put("at", now())) }
        on("POST", "/api/auth/native-login") { login(it) }
        on("GET", "/api/native/transaction-events") { req ->
            val after = req.q("after").toLongOrNull() ?: 0
            json(JSONObject().put("events", JSONArray(list("events").filter { it.optLong("id") > after })))
        }
        on("GET", "/api/native/media/{name}") { req -> Resp(200, "image/png", png(req.groups[0])) }
        subRoutes()
        adminMoneyRoutes()
        adminToolRoutes()
        http.createContext("/") { ex -> handle(ex) }
        http.executor = pool
    }

    companion object {
        /** Starts on 127.0.0.1:[port] (0 = a free port) with the seed at system property nordeza.stub.seed or stubs/seed.json. */
        fun start(port: Int = 0, seedFile: File = File(System.getProperty("nordeza.stub.seed") ?: "stubs/seed.json")): StandInServer {
            val server = StandInServer(HttpServer.create(InetSocketAddress("127.0.0.1", port), 0), JSONObject(seedFile.readText()))
            server.http.start()
            return server
        }

        /** A 48x48 PNG whose colour follows the name, written by hand (zlib-compressed RGB rows). */
        fun png(name: String): ByteArray {
            val size = 48
            val h = name.hashCode()
            val raw = ByteArrayOutputStream()
            for (y in 0 until size) {
                raw.write(0)
                for (x in 0 until size) {
                    val edge = x < 4 || y < 4 || x >= size - 4 || y >= size - 4
                    val rgb = if (edge) 0x1B2A4A else h and 0xFFFFFF
                    raw.write(rgb shr 16 and 255); raw.write(rgb shr 8 and 255); raw.write(rgb and 255)
                }
            }
            val out = ByteArrayOutputStream()
            out.write(byteArrayOf(-119, 80, 78, 71, 13, 10, 26, 10))
            fun chunk(type: String, data: ByteArray) {
                out.write(int4(data.size))
                val td = type.toByteArray() + data
                out.write(td)
                out.write(int4(CRC32().apply { update(td) }.value.toInt()))
            }
            chunk("IHDR", int4(size) + int4(size) + byteArrayOf(8, 2, 0, 0, 0))
            val deflater = Deflater().apply { setInput(raw.toByteArray()); finish() }
            val buf = ByteArray(65536)
            val z = ByteArrayOutputStream()
            while (!deflater.finished()) z.write(buf, 0, deflater.deflate(buf))
            chunk("IDAT", z.toByteArray())
            chunk("IEND", ByteArray(0))
            return out.toByteArray()
        }

        private fun int4(v: Int) = byteArrayOf((v shr 24).toByte(), (v shr 16).toByte(), (v shr 8).toByte(), v.toByte())
    }
}
