/*
 * Wraps the admin HTTP endpoints for the app. Read calls go through the private load, which stores
 * each successful JSON payload in AdminSecureCache under a key built from the request parameters
 * and returns that copy when a later call fails without an HTTP error. Most mutating posts run
 * inside AdminOperationTracker.financialAction; searchClaim, syncManagementPending and the plain
 * gets call NordezaApi directly. The two downloads skip NordezaApi and instead queue
 * DownloadManager requests using the stored server URL and bearer token.
 */
package io.nordeza.app.data

import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Environment
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

class AdminRepository(private val context: Context) {
    /**
     * One API client per repository, built from the same context that the cache and preferences
     * use.
     */
    private val api = NordezaApi(context)

    suspend fun overview(): Result<AdminLoadResult> =
        load("admin_overview", "/api/native/admin/overview")

    suspend fun deposits(source: String, query: String = "", platform: String = "", cursor: String = ""): Result<AdminLoadResult> {
        val q = URLEncoder.encode(query, "UTF-8")
        val p = URLEncoder.encode(platform, "UTF-8")
        val c = URLEncoder.encode(cursor, "UTF-8")
        // The key uses the raw, unencoded values, so each filter and page combination gets its own
        // cache entry; for example source "x" and query "abc" give "admin_deposits_x_abc__". The
        // source value goes into the URL as is.
        val key = "admin_deposits_${source}_${query}_${platform}_${cursor}"
        // Page size is fixed at 100 here.
        return load(key, "/api/native/admin/deposits?source=$source&q=$q&platform=$p&cursor=$c&limit=100")
    }

    suspend fun withdrawals(
        query: String = "",
        platform: String = "",
        family: String = "management",
        view: String = "pending",
        stage: String = "all",
        cursor: String = "",
    ): Result<AdminLoadResult> {
        val q = URLEncoder.encode(query, "UTF-8")
        val p = URLEncoder.encode(platform, "UTF-8")
        val c = URLEncoder.encode(cursor, "UTF-8")
        // Family, view and stage go into the URL unencoded; only query, platform and cursor are
        // encoded. Page size is 50.
        return load(
            "admin_withdrawals_${family}_${view}_${stage}_${query}_${platform}_${cursor}",
            "/api/native/admin/withdrawals?q=$q&platform=$p&family=$family&view=$view&stage=$stage&cursor=$c&limit=50",
        )
    }

    suspend fun withdrawalOperation(family: String, action: String): Result<JSONObject> =
        AdminOperationTracker.financialAction {
            api.post("/api/native/admin/withdrawals/operation", JSONObject().put("family", family).put("action", action))
        }

    suspend fun tools(
        kind: String,
        query: String = "",
        cursor: String = "",
        status: String = "ALL",
        platform: String = "",
        source: String = "all",
        direction: String = "all",
    ): Result<AdminLoadResult> {
        val q = URLEncoder.encode(query, "UTF-8")
        val c = URLEncoder.encode(cursor, "UTF-8")
        val p = URLEncoder.encode(platform, "UTF-8")
        // Claims are delegated to feed with the raw query and cursor, so status, platform, source
        // and direction are dropped for that kind.
        if (kind == "claims") return feed(kind, query, cursor)
        // The sms kind reads the feed endpoint as kind=messages and caches under the admin_inbox
        // prefix, ignoring status and platform.
        return if (kind == "sms") {
            load(
                "admin_inbox_${query}_${cursor}_${source}_$direction",
                "/api/native/admin/feed?kind=messages&direction=$direction&source=$source&q=$q&cursor=$c",
            )
        } else {
            // Every other kind reads the tools endpoint; source and direction are not sent for
            // these.
            load(
                "admin_tools_${kind}_${status}_${platform}_${query}_$cursor",
                "/api/native/admin/tools?kind=$kind&q=$q&cursor=$c&status=$status&platform=$p",
            )
        }
    }

    suspend fun retryOnePayDeposit(externalId: String): Result<JSONObject> =
        AdminOperationTracker.financialAction {
            api.post("/api/native/admin/onepay-deposits/action", JSONObject().put("externalId", externalId).put("action", "retry"))
        }

    suspend fun platforms(): Result<AdminLoadResult> =
        load("admin_platform_controls", "/api/native/admin/platforms")

    suspend fun platformAction(platformId: String, action: String, enabled: Boolean? = null, mode: String? = null): Result<JSONObject> =
        AdminOperationTracker.financialAction {
            val body = JSONObject()
                .put("platformId", platformId)
                .put("action", action)
            // Enabled and mode are added only when non-null, so the server sees a missing key
            // rather than a null value.
            enabled?.let { body.put("enabled", it) }
            mode?.let { body.put("mode", it) }
            api.post("/api/native/admin/platforms", body)
        }

    suspend fun feed(kind: String, query: String = "", cursor: String = "", onlyPending: Boolean = false, direction: String = ""): Result<AdminLoadResult> {
        val q = URLEncoder.encode(query, "UTF-8")
        val c = URLEncoder.encode(cursor, "UTF-8")
        // Only two statuses are possible here, PENDING when onlyPending is set and ALL otherwise.
        val status = if (onlyPending) "PENDING" else "ALL"
        // Direction is appended to the URL only when it is not blank, but it always appears in the
        // key; for example kind "k" with no filters gives "admin_feed_k_ALL___".
        return load(
            "admin_feed_${kind}_${status}_${direction}_${query}_$cursor",
            "/api/native/admin/feed?kind=$kind&status=$status&q=$q&cursor=$c${if (direction.isNotBlank()) "&direction=$direction" else ""}",
        )
    }

    suspend fun validateMessage(id: String, sourceType: String): Result<JSONObject> =
        AdminOperationTracker.financialAction {
            api.post("/api/native/admin/messages/action", JSONObject().put("id", id).put("sourceType", sourceType))
        }

    /**
     * Health goes through load too, so it can be served from the cache when offline.
     */
    suspend fun health(): Result<AdminLoadResult> =
        load("admin_health", "/api/health")

    /**
     * Empty body, no tracker wrapper, and the id is placed in the path as is.
     */
    suspend fun searchClaim(id: String): Result<JSONObject> =
        api.post("/api/admin/managment-claims/$id/search-payment", JSONObject())

    suspend fun updateClaim(id: String, statusCode: Int): Result<JSONObject> =
        AdminOperationTracker.financialAction {
            // The two flags are always sent as true; only the status code varies.
            api.post("/api/admin/managment-claims/$id/update-status", JSONObject()
                .put("statusCode", statusCode)
                .put("useStoredProof", true)
                .put("confirmSummary", true))
        }

    suspend fun appVersion(): Result<JSONObject> = api.get("/api/native/admin/app-version")

    /**
     * Runs on the IO dispatcher. runCatching turns a missing token or an enqueue failure into
     * Result.failure, and on success returns the DownloadManager id.
     */
    suspend fun downloadStatement(platformId: String, direction: String, from: String, to: String): Result<Long> = withContext(Dispatchers.IO) {
        runCatching {
            val server = NordezaPrefs.getServer(context).trimEnd('/')
            val token = NordezaPrefs.getToken(context) ?: error("Session expirée")
            // Every query value passes through encoded; the direction is sent under the name sens.
            val url = "$server/api/native/admin/statement?platformId=${encoded(platformId)}&sens=${encoded(direction)}&from=${encoded(from)}&to=${encoded(to)}"
            // The file name uses the raw direction and dates.
            val filename = "releve-nordeza-$direction-$from-$to.pdf"
            // The bearer header lets DownloadManager fetch the authenticated URL itself. The file
            // lands in the public Downloads folder, and a notification stays visible after
            // completion.
            val request = DownloadManager.Request(Uri.parse(url))
                .addRequestHeader("Authorization", "Bearer $token")
                .setTitle("Relevé NORDEZA FILE")
                .setDescription("Paiements $direction · $from → $to")
                .setMimeType("application/pdf")
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, filename)
            val manager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
            manager.enqueue(request)
        }
    }

    fun openDownloads() {
        // NEW_TASK is needed because the stored context may not be an Activity.
        context.startActivity(Intent(DownloadManager.ACTION_VIEW_DOWNLOADS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    suspend fun downloadProtectedFile(path: String, filename: String, mimeType: String): Result<Long> = withContext(Dispatchers.IO) {
        runCatching {
            val server = NordezaPrefs.getServer(context).trimEnd('/')
            val token = NordezaPrefs.getToken(context) ?: error("Session expirée")
            // Any character outside letters, digits, dot, underscore and dash becomes a dash, then
            // the name is cut to 120 characters; for example "reçu 1.pdf" becomes "re-u-1.pdf".
            val safeName = filename.replace(Regex("[^A-Za-z0-9._-]"), "-").take(120)
            // The path is appended straight after the trimmed server URL, so it must begin with a
            // slash.
            val request = DownloadManager.Request(Uri.parse("$server$path"))
                .addRequestHeader("Authorization", "Bearer $token")
                .setTitle(safeName)
                .setDescription("Justificatif NORDEZA FILE")
                .setMimeType(mimeType)
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, safeName)
            val manager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
            manager.enqueue(request)
        }
    }

    suspend fun confirmDeposit(source: String, id: String, amount: Int): Result<JSONObject> =
        AdminOperationTracker.financialAction {
            // Approval sends the amount the admin entered, while rejection sends none and always
            // uses the management source.
            api.post("/api/native/admin/deposits/action", JSONObject().put("source", source).put("action", "approve").put("id", id).put("amount", amount))
        }

    suspend fun rejectManagementDeposit(id: String): Result<JSONObject> =
        AdminOperationTracker.financialAction {
            api.post("/api/native/admin/deposits/action", JSONObject().put("source", "management").put("action", "reject").put("id", id))
        }

    /**
     * Not wrapped in financialAction, unlike the approve and reject calls.
     */
    suspend fun syncManagementPending(): Result<JSONObject> =
        api.post("/api/native/admin/deposits/sync", JSONObject())

    suspend fun withdrawalReassignment(id: String): Result<JSONObject> =
        api.get("/api/native/admin/withdrawals/reassign?id=${URLEncoder.encode(id, "UTF-8")}")

    suspend fun reassignWithdrawal(id: String, jobId: String, toDeviceId: String): Result<JSONObject> =
        AdminOperationTracker.financialAction {
            api.post("/api/native/admin/withdrawals/reassign", JSONObject().put("id", id).put("jobId", jobId).put("toDeviceId", toDeviceId))
        }

    suspend fun withdrawalDevices(ids: List<String>): Result<JSONObject> =
        api.get("/api/native/admin/withdrawals/devices?ids=${URLEncoder.encode(ids.joinToString(","), "UTF-8")}")

    suspend fun withdrawalAction(
        id: String,
        action: String,
        network: String? = null,
        reason: String? = null,
        confirmed: Boolean? = null,
        preferredConnectPayDeviceId: String? = null,
    ): Result<JSONObject> =
        AdminOperationTracker.financialAction {
            // Null strings are sent as empty strings, whereas confirmed is left out entirely when
            // null.
            val body = JSONObject().put("id", id).put("action", action).put("network", network ?: "").put("reason", reason ?: "").put("preferredConnectPayDeviceId", preferredConnectPayDeviceId ?: "")
            confirmed?.let { body.put("confirmed", it) }
            api.post("/api/native/admin/withdrawals/action", body)
        }

    // Falls back to the secure cache on network errors, but not on HTTP errors from the server.
    private suspend fun load(cacheKey: String, path: String): Result<AdminLoadResult> {
        val response = api.get(path)
        val error = response.exceptionOrNull()
        if (error == null) {
            val payload = response.getOrThrow()
            // The fresh payload overwrites the cached one before returning, and savedAt is taken
            // as the current time.
            AdminSecureCache.putJson(context, cacheKey, payload)
            return Result.success(AdminLoadResult(payload, fromCache = false, savedAt = System.currentTimeMillis()))
        }
        if (error is NordezaHttpException) return Result.failure(error)
        // With no cached entry for this key, the original network error is returned.
        val cached = AdminSecureCache.getJson(context, cacheKey) ?: return Result.failure(error)
        // A separate probe tells the caller whether the server answers at all, alongside the
        // message of the failed refresh.
        val serverReachable = api.probeServer()
        return Result.success(
            AdminLoadResult(
                json = cached.payload,
                fromCache = true,
                savedAt = cached.savedAt,
                refreshError = error.message,
                serverReachable = serverReachable,
            ),
        )
    }

    /**
     * Only downloadStatement uses this helper; the other methods call URLEncoder inline.
     */
    private fun encoded(value: String): String = URLEncoder.encode(value, "UTF-8")
}
