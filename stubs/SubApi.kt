// Stand-in for the unavailable NORDEZA backend (tests and the start): the sub-account endpoints (/api/native/sub/...).
package io.nordeza.stub

import org.json.JSONArray
import org.json.JSONObject

private fun StandInServer.manuel() = JSONArray(list("platforms").filter { it.optBoolean("manuel") }.map { JSONObject().put("code", it.getString("code")) })

private fun StandInServer.pinOk(req: Req) = req.body.optString("pin") == req.user?.optString("pin")

private fun StandInServer.handleFile(req: Req, id: String, action: String): Resp {
    val f = row("files", id) ?: return err(404, "Fichier introuvable")
    if (f.getString("status") != "PENDING") return err(409, "Fichier N°${f.optInt("number")} déjà traité")
    f.put("status", if (action == "confirm") "CONFIRMED" else "REJECTED").put("handledBy", req.username)
    return json(JSONObject().put("success", true).put("status", f.getString("status")))
}

/** A one-page PDF statement of a sub file's lines. */
private fun StandInServer.filePdf(id: String): Resp {
    val f = row("files", id) ?: return err(404, "Fichier introuvable")
    val lines = listOf("Fichier N°${f.optInt("number")} · ${f.optString("platformName")}", "Créé le ${f.optString("createdAt")}",
        "Statut : ${f.optString("status")}", "${f.optInt("itemCount")} opération(s) · total ${f.optLong("totalAmount")} F")
    return Resp(200, "application/pdf", pdf("NORDEZA · fichier ${f.optInt("number")}", lines))
}

private fun StandInServer.batchSummary(b: JSONObject): JSONObject {
    val items = b.getJSONArray("items").let { a -> (0 until a.length()).map { a.getJSONObject(it) } }
    val done = items.count { it.optString("status") == "done" }
    val failed = items.count { it.optString("status") == "failed" }
    return JSONObject().put("batchId", b.getString("id")).put("createdAt", b.getString("createdAt")).put("total", items.size)
        .put("done", done).put("failed", failed).put("pending", items.size - done - failed).put("totalAmount", items.sumOf { it.optLong("amount") })
}

internal fun StandInServer.subRoutes() {
    on("GET", "/api/native/sub/dashboard") {
        json(JSONObject().put("accesses", JSONArray(list("accesses")))
            .put("latestSms", JSONArray(list("sms").sortedByDescending { it.optString("receivedAt") }.take(5))))
    }
    on("POST", "/api/native/sub/toggle") { req ->
        val a = list("accesses").firstOrNull { it.getString("accessId") == req.body.optString("accessId") } ?: return@on err(404, "Accès introuvable")
        a.put("isOnline", req.body.getBoolean("isOnline"))
        json(JSONObject().put("ok", true).put("isOnline", a.getBoolean("isOnline")))
    }
    for (kind in listOf("messages", "notifications")) on("GET", "/api/native/sub/$kind") { req ->
        json(JSONObject().put("items", JSONArray(list(if (kind == "messages") "sms" else kind).filter { matches(it, req.q("q")) }.sortedByDescending { it.optString("receivedAt") })))
    }
    on("POST", "/api/native/sub/messages/handle") { req ->
        val id = req.body.optString("smsId")
        val sms = row("sms", id) ?: row("notifications", id) ?: return@on err(404, "SMS introuvable")
        if (!sms.isNull("handledStatus")) return@on err(409, "SMS déjà traité (${sms.getString("handledStatus")})")
        sms.put("handledStatus", req.body.optString("status").ifBlank { "HANDLED" }).put("handledByUsername", req.username).put("handledAt", now())
        if (sms.getString("handledStatus") == "REFUND")
            event("refund", sms.optLong("amount"), sms.optString("platformName"), req.username, "Remboursement demandé", "SMS de ${sms.optString("sender")} : ${sms.optLong("amount")} F à rembourser")
        emit("sms")
        json(JSONObject().put("ok", true).put("handledStatus", sms.getString("handledStatus")))
    }
    on("GET", "/api/native/sub/files") { json(JSONObject().put("files", JSONArray(list("files").sortedByDescending { f -> f.optString("createdAt") }))) }
    on("POST", "/api/native/sub/files/{id}/(confirm|reject)") { req -> handleFile(req, req.groups[0], req.groups[1]) }
    on("GET", "/api/native/sub/files/{id}/download") { req -> filePdf(req.groups[0]) }
    on("GET", "/api/native/sub/batches") { req ->
        val id = req.q("batchId")
        if (id.isEmpty()) json(JSONObject().put("batches", JSONArray(list("batches").sortedByDescending { it.optString("createdAt") }.map { batchSummary(it) })))
        else row("batches", id)?.let { b -> json(batchSummary(b).put("items", b.getJSONArray("items"))) } ?: err(404, "Lot introuvable")
    }
    on("GET", "/api/native/sub/awaiting-sms") {
        json(JSONObject().put("items", JSONArray(list("awaitingSms").filter { !it.optBoolean("confirmed") })).put("manuelPlatforms", manuel()))
    }
    on("POST", "/api/native/sub/confirm-deposit") { req ->
        val a = row("awaitingSms", req.body.optString("reddyId"))?.takeIf { !it.optBoolean("confirmed") } ?: return@on err(404, "Dépôt introuvable ou déjà confirmé")
        if (!a.optBoolean("smsMatched")) return@on err(409, "Aucun SMS reçu pour N°${a.getString("requestNumber")}")
        a.put("confirmed", true).put("paidAmount", a.opt("smsAmount"))
        event("deposit", a.optLong("smsAmount"), a.getString("platformCode"), req.username, "Dépôt confirmé", "N°${a.getString("requestNumber")} · ${a.optLong("smsAmount")} F")
        json(JSONObject().put("ok", true).put("requestNumber", a.getString("requestNumber")))
    }
    for (kind in listOf("paiements", "retraits")) on("GET", "/api/native/sub/$kind") {
        json(JSONObject().put("items", JSONArray(list(kind).sortedByDescending { it.optString("createdAt") })).put("manuelPlatforms", manuel()))
    }
    on("POST", "/api/native/sub/payer") { req ->
        val p = row("paiements", req.body.optString("paymentId")) ?: return@on err(404, "Paiement introuvable")
        when {
            !pinOk(req) -> json(JSONObject().put("ok", false).put("error", "PIN incorrect"))
            !p.optBoolean("actionAllowed") -> json(JSONObject().put("ok", false).put("error", "Action impossible pour N°${p.getString("requestNumber")} : ${p.getString("status")}"))
            else -> {
                p.put("status", "confirming").put("actionAllowed", false).put("robotRunning", true).put("errorMsg", JSONObject.NULL).put("alertMessage", JSONObject.NULL)
                    .put("traceText", "Ordre enregistré par ${req.username} · envoi au téléphone").put("traceTone", "parti")
                event("payment", p.optLong("amount"), p.getString("platformCode"), req.username, "Paiement relancé", "N°${p.getString("requestNumber")} · ${p.optLong("amount")} F vers ${p.getString("phone")}")
                json(JSONObject().put("ok", true))
            }
        }
    }
    on("POST", "/api/native/sub/retrait-relance") { req ->
        val r = row("retraits", req.body.optString("withdrawalPaymentId")) ?: return@on err(404, "Retrait introuvable")
        if (!pinOk(req)) return@on err(403, "PIN incorrect")
        if (!r.optBoolean("actionAllowed")) return@on err(409, "Relance impossible pour N°${r.getString("requestNumber")}")
        r.put("relances", r.optInt("relances") + 1).put("traceText", "Relance demandée par ${req.username}").put("traceTone", "parti").put("alertMessage", JSONObject.NULL)
        json(JSONObject().put("ok", true).put("message", "Relance n°${r.getInt("relances")} envoyée pour N°${r.getString("requestNumber")}"))
    }
}
