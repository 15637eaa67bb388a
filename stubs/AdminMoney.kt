// Stand-in for the unavailable NORDEZA backend (tests and the start): admin overview, deposits, 1WIN/OnePay deposits, withdrawals.
package io.nordeza.stub

import java.util.Locale
import org.json.JSONArray
import org.json.JSONObject

private val DONE_WITHDRAWAL = setOf("CONFIRMED", "REJECTED")

internal fun fcfa(n: Long) = "%,d F".format(Locale.ROOT, n).replace(',', ' ')

private fun family(v: String) = if (v.equals("1win", true)) "onepay" else v.lowercase()

/** The action a withdrawal waits for: pay, repay, confirm, retry (a retry to authorise), or "" once done. */
internal fun withdrawalStage(w: JSONObject) = when {
    w.getString("status") in DONE_WITHDRAWAL -> ""
    w.optBoolean("paymentComplete") || (w.optBoolean("proofAvailable") && !w.optBoolean("retryApproved")) -> "confirm"
    w.optBoolean("retryApprovalRequired") && !w.optBoolean("retryApproved") -> "retry"
    w.getString("status") == "FAILED" || w.optBoolean("retryApproved") -> "repay"
    else -> "pay"
}

private fun StandInServer.visibleDeposits(source: String) = list("deposits").filter { it.getString("source") == source && !it.optBoolean("remote") }

internal fun StandInServer.onePayList(req: Req): Resp {
    val status = req.q("status", "ALL").uppercase()
    val all = list("onepay").filter { matches(it, req.q("q")) }
    val byPlatform = all.filter { req.q("platform").isEmpty() || it.getString("platform") == req.q("platform") }
    val rows = byPlatform.filter { status == "ALL" || it.getString("status") == status }.sortedByDescending { it.optString("at") }
    val counts = JSONObject().put("deposit:all", byPlatform.size)
    for (s in listOf("approved", "pending", "rejected", "gone")) counts.put("deposit:$s", byPlatform.count { it.getString("status").equals(s, true) })
    return json(page(req, rows) { shape(it) }.put("statusCounts", counts)
        .put("availablePlatforms", JSONArray(all.map { it.getString("platform") }.distinct().sorted().map { JSONObject().put("code", it) })))
}

private fun StandInServer.withdrawalAction(req: Req): Resp {
    val w = row("withdrawals", req.body.optString("id"))?.takeIf { !it.optBoolean("remote") } ?: return err(404, "Retrait introuvable")
    val no = "N°${w.getString("requestNumber")}"
    val action = req.body.optString("action")
    val stage = withdrawalStage(w)
    req.body.optString("network").takeIf { it.isNotBlank() }?.let { w.put("network", it) }
    val message = when (action) {
        "pay", "repay" -> {
            if (stage != action) return err(409, if (stage == "retry") "Reprise non autorisée pour $no : autorisez-la d'abord" else "Action « $action » impossible pour $no (attendu : ${stage.ifEmpty { "aucune" }})")
            w.put("status", "PAID").put("paymentComplete", true).put("attempts", w.optInt("attempts") + 1).put("error", JSONObject.NULL)
                .put("retryApproved", false).put("retryApprovalRequired", false).put("jobStage", JSONObject.NULL).put("jobMessage", JSONObject.NULL)
                .put("traceTexte", "Paiement parti via ${w.optString("channel")}").put("traceTon", "parti").put("traceTelephone", w.optString("deviceLabel"))
            "Paiement envoyé pour $no (${fcfa(w.optLong("amount"))})"
        }
        "confirm" -> {
            if (stage != "confirm") return err(409, "Aucun paiement à confirmer pour $no")
            w.put("status", "CONFIRMED").put("paymentComplete", true).put("confirmationComplete", true).put("traceTexte", "Paiement confirmé").put("traceTon", "confirme")
            "Retrait $no confirmé"
        }
        "approve_retry" -> {
            if (stage != "retry") return err(409, "Aucune reprise à autoriser pour $no")
            w.put("retryApproved", true)
            "Reprise autorisée pour $no"
        }
        else -> return err(400, "Action inconnue : $action")
    }
    w.put("actor", req.username).put("updatedAt", now())
    event("withdrawal", w.optLong("amount"), w.getString("platform"), req.username, mapOf("confirm" to "Retrait confirmé", "approve_retry" to "Reprise autorisée")[action] ?: "Retrait payé", message)
    return json(JSONObject().put("ok", true).put("message", message).put("status", w.getString("status")))
}

internal fun StandInServer.adminMoneyRoutes() {
    on("GET", "/api/native/admin/overview") { req ->
        val platforms = list("platforms")
        val counts = JSONObject()
            .put("validations", visibleDeposits("reddy").count { it.getString("status") == "MATCHED" })
            .put("managementDeposits", visibleDeposits("management").count { it.getString("status") in setOf("PENDING", "MATCHED") })
            .put("withdrawals", list("withdrawals").count { !it.optBoolean("remote") && it.getString("status") !in DONE_WITHDRAWAL })
            .put("sessionsToReconnect", platforms.count { it.optBoolean("active") && !it.optBoolean("connected") })
            .put("activePlatforms", platforms.count { it.optBoolean("active") })
            .put("healthyPlatforms", platforms.count { it.optBoolean("active") && it.optBoolean("healthy") })
        json(JSONObject().put("user", JSONObject().put("username", req.username).put("email", req.user!!.getString("email")))
            .put("organization", seed.getJSONObject("organization")).put("balance", seed.getLong("balance")).put("balanceLabel", seed.getString("balanceLabel"))
            .put("counts", counts).put("access", req.user.optJSONObject("access") ?: JSONObject())
            .put("platforms", JSONArray(platforms.map { JSONObject().put("id", it["id"]).put("code", it["code"]).put("active", it["active"]).put("healthy", it["healthy"]) }))
            .put("recentActivity", JSONArray(list("events").sortedByDescending { it.optLong("id") }.take(8).map {
                JSONObject().put("id", it.get("id").toString()).put("kind", it["kind"]).put("amount", it["amount"]).put("platformCode", it["platformCode"]).put("actor", it["actor"]).put("at", it["at"])
            })))
    }
    on("GET", "/api/native/admin/deposits") { req ->
        val rows = visibleDeposits(req.q("source", "reddy"))
            .filter { (req.q("platform").isEmpty() || it.getString("platform") == req.q("platform")) && matches(it, req.q("q")) }
            .sortedByDescending { it.optString("createdAt") }
        json(page(req, rows) { shape(it, "source", "remote") })
    }
    on("POST", "/api/native/admin/deposits/sync") { req ->
        val pending = list("deposits").filter { it.getString("source") == "management" && it.optBoolean("remote") }
        pending.forEach { it.remove("remote"); it.put("createdAt", now()) }
        val refreshed = visibleDeposits("management").filter { it.getString("status") == "PENDING" && it !in pending }
        refreshed.forEach { it.put("updatedAt", now()) }
        val results = list("platforms").filter { it.optString("provider") == "MANAGEMENT" && it.optBoolean("active") }
            .map { JSONObject().put("platform", it["code"]).put("ok", it.optBoolean("connected")) }
        json(JSONObject().put("created", pending.size).put("updated", refreshed.size).put("results", JSONArray(results)))
    }
    on("POST", "/api/native/admin/deposits/action") { req ->
        val d = row("deposits", req.body.optString("id"))?.takeIf { !it.optBoolean("remote") && it.getString("source") == req.body.optString("source") }
            ?: return@on err(404, "Demande introuvable")
        val no = "N°${d.getString("requestNumber")}"
        if (d.getString("status") in setOf("APPROVED", "REJECTED")) return@on err(409, "Demande $no déjà traitée (${d.getString("status")})")
        val message = when (req.body.optString("action")) {
            "approve" -> {
                val amount = req.body.optLong("amount")
                if (amount <= 0) return@on err(400, "Montant invalide")
                d.put("status", "APPROVED").put("receivedAmount", amount).put("approvedBy", req.username)
                "Dépôt $no approuvé : ${fcfa(amount)}"
            }
            "reject" -> {
                if (d.getString("source") != "management") return@on err(400, "Le rejet n'existe que pour Management")
                d.put("status", "REJECTED").put("approvedBy", req.username)
                "Demande $no rejetée"
            }
            else -> return@on err(400, "Action inconnue")
        }
        event("deposit", d.optLong("receivedAmount", d.optLong("requestedAmount")), d.getString("platform"), req.username, if (d.getString("status") == "APPROVED") "Dépôt approuvé" else "Demande rejetée", message)
        json(JSONObject().put("ok", true).put("message", message).put("status", d.getString("status")))
    }
    on("POST", "/api/native/admin/onepay-deposits/action") { req ->
        val d = list("onepay").firstOrNull { it.optString("externalId") == req.body.optString("externalId") } ?: return@on err(404, "Dépôt 1WIN introuvable")
        if (req.body.optString("action") != "retry") return@on err(400, "Action inconnue")
        if (d.getString("status") != "PENDING") return@on err(409, "Seul un dépôt en attente peut être relancé (${d.getString("status")})")
        d.put("status", "APPROVED").put("actor", "Robot · ${req.username}").put("validationAt", now())
        event("deposit", d.optLong("amount"), d.getString("platform"), req.username, "Dépôt 1WIN approuvé", "${d.getString("externalId")} · ${fcfa(d.optLong("amount"))}")
        json(JSONObject().put("ok", true).put("message", "Dépôt ${d.getString("externalId")} approuvé par le robot"))
    }
    on("GET", "/api/native/admin/withdrawals") { req ->
        val view = req.q("view", "pending")
        val byView = list("withdrawals").filter { w ->
            !w.optBoolean("remote") && w.getString("family") == family(req.q("family", "management")) &&
                when (view) { "pending" -> w.getString("status") !in DONE_WITHDRAWAL; "history" -> w.getString("status") in DONE_WITHDRAWAL; else -> true }
        }.filter { req.q("platform").isEmpty() || it.getString("platform") == req.q("platform") }
        val rows = byView.filter { (req.q("stage", "all") == "all" || withdrawalStage(it) == req.q("stage")) && matches(it, req.q("q")) }
            .sortedByDescending { it.optString("createdAt") }
        json(page(req, rows) { shape(it, "family", "remote").put("selectable", withdrawalStage(it).isNotEmpty()).put("stage", withdrawalStage(it)) }
            .put("totalAmount", rows.sumOf { it.optLong("amount") })
            .put("availablePlatforms", JSONArray(byView.map { it.getString("platform") }.distinct().sorted().map { JSONObject().put("code", it) })))
    }
    on("POST", "/api/native/admin/withdrawals/action") { req -> withdrawalAction(req) }
    on("POST", "/api/native/admin/withdrawals/operation") { req ->
        val fam = family(req.body.optString("family", "management"))
        val mine = list("withdrawals").filter { it.getString("family") == fam }
        when (req.body.optString("action")) {
            "clear" -> {
                val queued = mine.filter { !it.isNull("jobStage") && it.has("jobStage") && !it.optBoolean("paymentComplete") }
                queued.forEach { it.put("jobStage", JSONObject.NULL).put("jobMessage", JSONObject.NULL).put("traceTexte", "Retiré de la file par ${req.username}") }
                json(JSONObject().put("ok", true).put("cleared", queued.size).put("message", "File sûre vidée : ${queued.size} tâche(s) retirée(s)"))
            }
            "scan" -> {
                val found = mine.filter { it.optBoolean("remote") }
                found.forEach { it.remove("remote") }
                json(JSONObject().put("ok", true).put("created", found.size).put("message", "Scan terminé : ${found.size} nouveau(x) retrait(s)"))
            }
            else -> err(400, "Opération inconnue")
        }
    }
}
