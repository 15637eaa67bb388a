// Stand-in for the unavailable NORDEZA backend (tests and the start): admin feeds, claims, tool feeds, platforms, PDF statement, app update.
package io.nordeza.stub

import java.io.ByteArrayOutputStream
import java.security.MessageDigest
import org.json.JSONArray
import org.json.JSONObject

private val FEED_INTERNAL = arrayOf("kind", "direction", "source", "searched")

private fun dir(v: String) = when {
    v.startsWith("in", true) || v.startsWith("entr", true) -> "in"
    v.startsWith("out", true) || v.startsWith("sort", true) -> "out"
    else -> "all"
}

/** yyyy-MM-dd from yyyy-MM-dd… or dd/MM/yyyy. */
private fun day(v: String) = Regex("(\\d{2})/(\\d{2})/(\\d{4}).*").matchEntire(v)?.groupValues?.let { "${it[3]}-${it[2]}-${it[1]}" } ?: v.take(10)

private fun StandInServer.feedPage(req: Req, rows: List<JSONObject>) =
    json(page(req, rows.filter { matches(it, req.q("q")) }.sortedByDescending { it.optString("at") }) { shape(it, *FEED_INTERNAL) })

private fun StandInServer.claimAnswer(req: Req): Resp {
    val c = row("claims", req.groups[0]) ?: return err(404, "Réclamation introuvable")
    val ref = c.optString("externalId", c.getString("id"))
    if (req.path.endsWith("/search-payment")) {
        val digits = c.optString("phone").filter(Char::isDigit)
        val hit = list("messages").firstOrNull { it.optLong("amount") == c.optLong("amount") && it.optString("phone").filter(Char::isDigit).endsWith(digits.takeLast(8)) }
        c.put("searched", hit != null)
        return json(if (hit == null) JSONObject().put("ok", false).put("reason", "Aucun paiement de ${fcfa(c.optLong("amount"))} pour ${c.optString("phone")} dans les messages")
        else JSONObject().put("ok", true).put("reason", "Paiement trouvé : ${hit.optString("title")} du ${hit.optString("at").take(16).replace('T', ' ')} (réf. ${hit.optString("externalId")})"))
    }
    val code = req.body.optInt("statusCode")
    val label = mapOf(203 to "Envoyé", 189 to "Reçu", 187 to "Non reçu")[code] ?: return err(400, "Statut inconnu : $code")
    val answer = JSONObject().put("ok", false)
    when {
        c.getString("status") != "PENDING" -> answer.put("error", "Réclamation $ref déjà traitée (${c.getString("status")})")
        code != 187 && !c.optBoolean("searched") -> answer.put("warning", "Paiement non retrouvé : recherchez-le avant de marquer $label")
        req.body.optBoolean("useStoredProof") && c.optJSONArray("media").let { it == null || it.length() == 0 } -> answer.put("error", "Aucune preuve enregistrée pour $ref")
        else -> {
            c.put("status", if (code == 187) "REJECTED" else "CONFIRMED").put("actor", req.username).put("statusCode", code)
            event("claim", c.optLong("amount"), c.getString("platform"), req.username, "Réclamation $label", "$ref · ${c.optString("phone")}")
            answer.put("ok", true).put("message", "Statut $code ($label) transmis à Management pour $ref")
        }
    }
    return json(answer)
}

private fun StandInServer.platformAction(req: Req): Resp {
    val p = platform(req.body.optString("platformId"))?.takeIf { it.getString("id") == req.body.optString("platformId") } ?: return err(404, "Plateforme introuvable")
    val action = req.body.optString("action")
    val flag = mapOf("deposit_auto" to "depositAutoApprove", "connectpay" to "connectPayEnabled")[action]
    val choices = mapOf("withdrawal_mode" to ("withdrawalMode" to setOf("OFF", "MANUAL", "AUTO")))[action]
    val value: Any = when {
        flag != null -> if (req.body.has("enabled")) req.body.getBoolean("enabled") else req.body.optString("mode") == "true"
        choices != null -> req.body.optString("mode").uppercase().takeIf { it in choices.second } ?: return err(400, "Valeur refusée : ${req.body.optString("mode")} (${choices.second.joinToString()})")
        else -> return err(400, "Réglage inconnu : $action")
    }
    p.put(flag ?: choices!!.first, value).put("lastTestedAt", now())
    return json(JSONObject().put("ok", true).put("message", "${p.getString("name")} : $action = $value enregistré"))
}

private fun StandInServer.statement(req: Req): Resp {
    // A blank platformId is "Toutes les plateformes".
    val p = if (req.q("platformId").isEmpty()) null else list("platforms").firstOrNull { it.getString("id") == req.q("platformId") } ?: return err(404, "Plateforme introuvable")
    val sens = req.q("sens")
    val from = day(req.q("from", "0000-00-00"))
    val to = day(req.q("to", "9999-99-99"))
    class Line(val platform: String, val at: String, val label: String, val amount: Long)
    val all = when (sens) {
        "entrants" -> list("deposits").filter { it.getString("status") == "APPROVED" }.map { Line(it.getString("platform"), it.getString("createdAt"), "Dépôt N°${it.getString("requestNumber")} · ${it.optString("phone")}", it.optLong("receivedAmount")) } +
            list("onepay").filter { it.getString("status") == "APPROVED" }.map { Line(it.getString("platform"), it.getString("at"), "Dépôt 1WIN ${it.optString("externalId")} · ${it.optString("phone")}", it.optLong("amount")) }
        "sortants" -> list("withdrawals").filter { it.optBoolean("paymentComplete") }.map { Line(it.getString("platform"), it.getString("createdAt"), "Retrait N°${it.getString("requestNumber")} · ${it.optString("phone")}", it.optLong("amount")) }
        else -> return err(400, "Sens inconnu : $sens (entrants ou sortants)")
    }
    val lines = all.filter { (p == null || it.platform == p.getString("code")) && day(it.at) in from..to }.sortedBy { it.at }
    val text = listOf("Plateforme : ${p?.let { "${it.getString("name")} (${it.getString("code")})" } ?: "toutes"} · ${sens}", "Période : $from au $to", "") +
        lines.map { "${it.at.take(16).replace('T', ' ')}   ${it.label}   ${fcfa(it.amount)}" } +
        listOf("", "${lines.size} paiement(s) · total ${fcfa(lines.sumOf { it.amount })}")
    return Resp(200, "application/pdf", pdf("Relevé NORDEZA · ${seed.getJSONObject("organization").optString("name")}", text))
}

/** A minimal valid PDF (Helvetica, WinAnsi), 46 lines a page, written by hand. */
internal fun pdf(title: String, lines: List<String>): ByteArray {
    val pages = (listOf(title, "") + lines).chunked(46)
    val objs = mutableListOf("<< /Type /Catalog /Pages 2 0 R >>",
        "<< /Type /Pages /Kids [${pages.indices.joinToString(" ") { "${4 + 2 * it} 0 R" }}] /Count ${pages.size} >>",
        "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>")
    pages.forEachIndexed { i, page ->
        val body = "BT /F1 10 Tf 14 TL 40 800 Td " + page.joinToString(" ") { "(" + it.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)") + ") Tj T*" } + " ET"
        objs += "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 3 0 R >> >> /Contents ${5 + 2 * i} 0 R >>"
        objs += "<< /Length ${body.toByteArray(Charsets.ISO_8859_1).size} >>\nstream\n$body\nendstream"
    }
    val out = ByteArrayOutputStream()
    fun w(s: String) = out.write(s.toByteArray(Charsets.ISO_8859_1))
    w("%PDF-1.4\n")
    val offsets = objs.mapIndexed { i, o -> out.size().also { w("${i + 1} 0 obj\n$o\nendobj\n") } }
    val xref = out.size()
    w("xref\n0 ${objs.size + 1}\n0000000000 65535 f \n" + offsets.joinToString("") { "%010d 00000 n \n".format(it) })
    w("trailer\n<< /Size ${objs.size + 1} /Root 1 0 R >>\nstartxref\n$xref\n%%EOF\n")
    return out.toByteArray()
}

internal fun StandInServer.adminToolRoutes() {
    on("GET", "/api/native/admin/feed") { req ->
        val pending = req.q("status", "ALL") == "PENDING"
        when (req.q("kind")) {
            "messages" -> feedPage(req, list("messages").filter { m ->
                (dir(req.q("direction", "all")) == "all" || m.getString("direction") == dir(req.q("direction"))) &&
                    (req.q("source", "all") == "all" || m.getString("source").equals(req.q("source"), true)) && (!pending || m.optBoolean("actionable"))
            })
            "claims" -> feedPage(req, list("claims").filter { !pending || it.getString("status") == "PENDING" })
            else -> err(400, "Flux inconnu : ${req.q("kind")}")
        }
    }
    on("GET", "/api/native/admin/tools") { req ->
        val kind = req.q("kind")
        if (kind == "onepay-deposits") return@on onePayList(req)
        val rows = list("tools").filter { it.getString("kind") == kind }
        if (rows.isEmpty() && list("tools").none { it.getString("kind") == kind }) return@on err(400, "Outil inconnu : $kind")
        feedPage(req, rows.filter { (req.q("status", "ALL") == "ALL" || it.getString("status") == req.q("status")) && (req.q("platform").isEmpty() || it.getString("platform") == req.q("platform")) })
    }
    on("POST", "/api/native/admin/messages/action") { req ->
        val m = row("messages", req.body.optString("id")) ?: return@on err(404, "Message introuvable")
        if (!m.optBoolean("actionable")) return@on err(409, "Message déjà validé ou sans validation")
        if (m.getString("sourceType") != req.body.optString("sourceType")) return@on err(400, "Type de source incorrect : ${req.body.optString("sourceType")}")
        m.put("actionable", false).put("status", "CONFIRMED").put("recognizedPayment", true).put("validationText", "Validé par ${req.username}")
            .put("validationTone", "success").put("validationAt", now()).put("validatorLabel", req.username).put("actor", req.username)
        event("payment", m.optLong("amount"), m.getString("platform"), req.username, "Paiement validé", "${m.optString("title")} · ${fcfa(m.optLong("amount"))}")
        json(JSONObject().put("ok", true).put("message", "Paiement ${m.optString("externalId")} validé"))
    }
    on("POST", "/api/admin/managment-claims/{id}/(search-payment|update-status)") { claimAnswer(it) }
    on("GET", "/api/native/admin/platforms") { json(JSONObject().put("items", JSONArray(list("platforms").map { p -> shape(p, "manuel", "healthy") }))) }
    on("POST", "/api/native/admin/platforms") { platformAction(it) }
    on("GET", "/api/native/admin/statement") { statement(it) }
    on("GET", "/api/native/admin/app-version") {
        val v = seed.getJSONObject("appVersion")
        val sha = MessageDigest.getInstance("SHA-256").digest(updateFile).joinToString("") { b -> "%02x".format(b) }
        json(JSONObject().put("versionName", v["versionName"]).put("versionCode", v["versionCode"]).put("sha256", sha)
            .put("sizeBytes", updateFile.size).put("downloadPath", "/api/native/admin/app-version/file").put("releaseNotes", v["releaseNotes"]))
    }
    on("GET", "/api/native/admin/app-version/file") { Resp(200, "application/vnd.android.package-archive", updateFile) }
}
