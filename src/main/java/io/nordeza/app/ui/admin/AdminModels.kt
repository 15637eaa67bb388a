/*
 * Turns admin API JSON responses into the admin screen's model objects, one extension function on
 * JSONObject per response shape. Every field is read with the lenient opt getters, so a missing
 * key gives 0, false, empty text or the stated default instead of throwing. The list builders walk
 * the "items" array, skip entries that are not objects, and return an empty list when the array is
 * absent. Optional text fields all go through the same blank-or-"null" check, so an empty value
 * and a JSON null both become Kotlin null.
 */
package io.nordeza.app.ui.admin

import org.json.JSONObject

/**
 * Builds the whole dashboard from one response. Absent "counts" or "access" objects are replaced
 * by empty ones, so every counter reads 0 and every access flag reads false rather than failing.
 */
fun JSONObject.toAdminOverview(): AdminOverview {
    val counts = optJSONObject("counts") ?: JSONObject()
    val recentItems = optJSONArray("recentActivity")
    // An absent "recentActivity" array yields an empty list, and elements that are not objects are
    // dropped, so the list can be shorter than the JSON array.
    val recentActivity = buildList {
        if (recentItems != null) {
            for (index in 0 until recentItems.length()) {
                // optJSONObject returns null for a non-object element such as a bare string or
                // number, and continue skips it without stopping the loop.
                val item = recentItems.optJSONObject(index) ?: continue
                add(
                    AdminActivity(
                        id = item.optString("id"),
                        kind = item.optString("kind"),
                        amount = item.optInt("amount"),
                        platformCode = item.optString("platformCode"),
                        actor = item.optString("actor", "Robot"),
                        // A JSON null comes back from optString as the text "null".
                        at = item.optString("at").takeIf { it.isNotBlank() && it != "null" },
                    )
                )
            }
        }
    }

    // With no "access" object, every permission below parses as false, so the admin is shown as
    // having no rights rather than full rights.
    val access = optJSONObject("access") ?: JSONObject()
    val platformsArray = optJSONArray("platforms")
    val platforms = buildList {
        if (platformsArray != null) {
            for (index in 0 until platformsArray.length()) {
                val item = platformsArray.optJSONObject(index) ?: continue
                add(
                    AdminPlatformInfo(
                        id = item.optString("id"),
                        code = item.optString("code"),
                        active = item.optBoolean("active"),
                        healthy = item.optBoolean("healthy"),
                    )
                )
            }
        }
    }

    // The username falls back to an empty string when "user" is missing. The organisation name
    // falls back to "Organisation" both when the "organization" object is missing and when it has
    // no "name" key. The second argument of optString is used only when the key is absent.
    return AdminOverview(
        username = optJSONObject("user")?.optString("username").orEmpty(),
        organizationName = optJSONObject("organization")?.optString("name", "Organisation") ?: "Organisation",
        balance = optInt("balance"),
        balanceLabel = optString("balanceLabel", "Crédit interne NORDEZA"),
        validations = counts.optInt("validations"),
        managementDeposits = counts.optInt("managementDeposits"),
        withdrawals = counts.optInt("withdrawals"),
        sessionsToReconnect = counts.optInt("sessionsToReconnect"),
        activePlatforms = counts.optInt("activePlatforms"),
        healthyPlatforms = counts.optInt("healthyPlatforms"),
        access = AdminAccess(
            isSuperAdmin = access.optBoolean("isSuperAdmin"),
            isMainOrganization = access.optBoolean("isMainOrganization"),
            allowManagement = access.optBoolean("allowManagement"),
            allow1Win = access.optBoolean("allow1Win"),
            withdrawAccessGranted = access.optBoolean("withdrawAccessGranted"),
            canUseManagementWithdrawals = access.optBoolean("canUseManagementWithdrawals"),
            canUse1WinWithdrawals = access.optBoolean("canUse1WinWithdrawals"),
            canUseWithdrawals = access.optBoolean("canUseWithdrawals"),
            canSeeSystemHealth = access.optBoolean("canSeeSystemHealth"),
        ),
        platforms = platforms,
        activities = recentActivity,
    )
}

/**
 * Parses a deposit list. Each deposit carries its own nested platform and media arrays, which are
 * read separately for every item.
 */
fun JSONObject.toAdminDeposits(): List<AdminDeposit> {
    // A response without an "items" array gives an empty list, not an error.
    val array = optJSONArray("items") ?: return emptyList()
    return buildList {
        for (index in 0 until array.length()) {
            val item = array.optJSONObject(index) ?: continue
            // A missing platform object becomes empty, so platformCode and platformName both end
            // up as "?".
            val platform = item.optJSONObject("platform") ?: JSONObject()
            val mediaArray = item.optJSONArray("media")
            val media = buildList {
                if (mediaArray != null) {
                    for (mediaIndex in 0 until mediaArray.length()) {
                        val mediaItem = mediaArray.optJSONObject(mediaIndex) ?: continue
                        val path = mediaItem.optString("path")
                        if (path.isNotBlank()) {
                            add(
                                AdminMediaRef(
                                    label = mediaItem.optString("label", "Justificatif"),
                                    path = path,
                                    mimeType = mediaItem.optString("mimeType", "image/*"),
                                )
                            )
                        }
                    }
                }
            }

            // receivedAmount uses isNull, which is true for an absent key and for a JSON null, so
            // "not yet received" stays null instead of reading as 0. platformName falls back to
            // the platform code: {"code":"XB"} with no name gives "XB", and an empty platform
            // gives "?".
            add(
                AdminDeposit(
                    id = item.optString("id"),
                    requestNumber = item.optString("requestNumber"),
                    userIdentifier = item.optString("userIdentifier").takeIf { it.isNotBlank() && it != "null" },
                    phone = item.optString("phone"),
                    requestedAmount = item.optInt("requestedAmount"),
                    receivedAmount = if (item.isNull("receivedAmount")) null else item.optInt("receivedAmount"),
                    network = item.optString("network").takeIf { it.isNotBlank() && it != "null" },
                    status = item.optString("status"),
                    hasPaymentProof = item.optBoolean("hasPaymentProof"),
                    managementVerified = item.optBoolean("managementVerified"),
                    managementVerificationError = item.optString("managementVerificationError").takeIf { it.isNotBlank() && it != "null" },
                    createdAt = item.optString("createdAt"),
                    platformCode = platform.optString("code", "?"),
                    platformName = platform.optString("name", platform.optString("code", "?")),
                    media = media,
                )
            )
        }
    }
}

/**
 * Parses a withdrawal list with the same items/platform/media layout as deposits. Only the
 * platform code is read here, not its name.
 */
fun JSONObject.toAdminWithdrawals(): List<AdminWithdrawal> {
    val array = optJSONArray("items") ?: return emptyList()
    return buildList {
        for (index in 0 until array.length()) {
            val item = array.optJSONObject(index) ?: continue
            val platform = item.optJSONObject("platform") ?: JSONObject()
            val mediaArray = item.optJSONArray("media")
            val media = buildList {
                if (mediaArray != null) {
                    for (mediaIndex in 0 until mediaArray.length()) {
                        val mediaItem = mediaArray.optJSONObject(mediaIndex) ?: continue
                        // Unlike deposits and feed items, withdrawal media are kept even when the
                        // path is blank, and label and mimeType get no defaults. Code using these
                        // refs can therefore see empty strings.
                        add(
                            AdminMediaRef(
                                label = mediaItem.optString("label"),
                                path = mediaItem.optString("path"),
                                mimeType = mediaItem.optString("mimeType"),
                            )
                        )
                    }
                }
            }

            // The job and trace fields are all optional and come through as null when blank or
            // JSON null. channel defaults to "Non déterminé" and actor to "Robot" when the keys
            // are absent.
            add(
                AdminWithdrawal(
                    id = item.optString("id"),
                    requestNumber = item.optString("requestNumber"),
                    phone = item.optString("phone"),
                    recipientName = item.optString("recipientName").takeIf { it.isNotBlank() && it != "null" },
                    amount = item.optInt("amount"),
                    network = item.optString("network").takeIf { it.isNotBlank() && it != "null" },
                    channel = item.optString("channel", "Non déterminé"),
                    status = item.optString("status"),
                    actor = item.optString("actor", "Robot"),
                    paymentComplete = item.optBoolean("paymentComplete"),
                    confirmationComplete = item.optBoolean("confirmationComplete"),
                    attempts = item.optInt("attempts"),
                    error = item.optString("error").takeIf { it.isNotBlank() && it != "null" },
                    deviceLabel = item.optString("deviceLabel").takeIf { it.isNotBlank() && it != "null" },
                    jobStage = item.optString("jobStage").takeIf { it.isNotBlank() && it != "null" },
                    jobMessage = item.optString("jobMessage").takeIf { it.isNotBlank() && it != "null" },
                    traceTexte = item.optString("traceTexte").takeIf { it.isNotBlank() && it != "null" },
                    traceTon = item.optString("traceTon").takeIf { it.isNotBlank() && it != "null" },
                    traceTelephone = item.optString("traceTelephone").takeIf { it.isNotBlank() && it != "null" },
                    traceRaison = item.optString("traceRaison").takeIf { it.isNotBlank() && it != "null" },
                    proofAvailable = item.optBoolean("proofAvailable"),
                    retryApprovalRequired = item.optBoolean("retryApprovalRequired"),
                    retryApproved = item.optBoolean("retryApproved"),
                    selectable = item.optBoolean("selectable"),
                    createdAt = item.optString("createdAt"),
                    updatedAt = item.optString("updatedAt"),
                    platformCode = platform.optString("code", "?"),
                    media = media,
                )
            )
        }
    }
}

/**
 * Parses the per-platform settings list. It has no nested platform or media objects, only flat
 * fields per item.
 */
fun JSONObject.toAdminPlatformControls(): List<AdminPlatformControl> {
    val array = optJSONArray("items") ?: return emptyList()
    return buildList {
        for (index in 0 until array.length()) {
            val item = array.optJSONObject(index) ?: continue
            // withdrawalMode defaults to "OFF" and orderRule to "ORDER_FIRST" when absent.
            // lastTestedAt is null when blank or JSON null, so a platform that was never tested
            // can be told apart.
            add(
                AdminPlatformControl(
                    id = item.optString("id"),
                    code = item.optString("code"),
                    name = item.optString("name"),
                    provider = item.optString("provider"),
                    active = item.optBoolean("active"),
                    connected = item.optBoolean("connected"),
                    depositAutoApprove = item.optBoolean("depositAutoApprove"),
                    withdrawalMode = item.optString("withdrawalMode", "OFF"),
                    withdrawInstant = item.optBoolean("withdrawInstant"),
                    connectPayEnabled = item.optBoolean("connectPayEnabled"),
                    orderRule = item.optString("orderRule", "ORDER_FIRST"),
                    lastTestedAt = item.optString("lastTestedAt").takeIf { it.isNotBlank() && it != "null" },
                )
            )
        }
    }
}

/**
 * Parses the activity feed. It uses the same blank-path media filter and defaults as deposits,
 * plus many optional payment and validation fields.
 */
fun JSONObject.toAdminFeedItems(): List<AdminFeedItem> {
    val array = optJSONArray("items") ?: return emptyList()
    return buildList {
        for (index in 0 until array.length()) {
            val item = array.optJSONObject(index) ?: continue
            val platform = item.optJSONObject("platform") ?: JSONObject()
            val mediaArray = item.optJSONArray("media")
            val media = buildList {
                if (mediaArray != null) {
                    for (mediaIndex in 0 until mediaArray.length()) {
                        val mediaItem = mediaArray.optJSONObject(mediaIndex) ?: continue
                        val path = mediaItem.optString("path")
                        if (path.isNotBlank()) {
                            add(
                                AdminMediaRef(
                                    label = mediaItem.optString("label", "Justificatif"),
                                    path = path,
                                    mimeType = mediaItem.optString("mimeType", "image/*"),
                                )
                            )
                        }
                    }
                }
            }

            // amount and validationDelayMinutes are nullable through isNull, so a missing value
            // differs from 0. status defaults to "INCONNU", actor to "Non attribué" and sourceType
            // to "SMS" when their keys are absent.
            add(
                AdminFeedItem(
                    id = item.optString("id"),
                    title = item.optString("title"),
                    subtitle = item.optString("subtitle"),
                    detail = item.optString("detail").takeIf { it.isNotBlank() && it != "null" },
                    amount = if (item.isNull("amount")) null else item.optInt("amount"),
                    status = item.optString("status", "INCONNU"),
                    actor = item.optString("actor", "Non attribué"),
                    at = item.optString("at"),
                    platformCode = platform.optString("code", "?"),
                    sourceType = item.optString("sourceType", "SMS"),
                    phone = item.optString("phone").takeIf { it.isNotBlank() && it != "null" },
                    actionable = item.optBoolean("actionable"),
                    externalId = item.optString("externalId").takeIf { it.isNotBlank() && it != "null" },
                    accountNumber = item.optString("accountNumber").takeIf { it.isNotBlank() && it != "null" },
                    network = item.optString("network").takeIf { it.isNotBlank() && it != "null" },
                    media = media,
                    recognizedPayment = item.optBoolean("recognizedPayment"),
                    paymentTemplateName = item.optString("paymentTemplateName").takeIf { it.isNotBlank() && it != "null" },
                    paymentReference = item.optString("paymentReference").takeIf { it.isNotBlank() && it != "null" },
                    clientName = item.optString("clientName").takeIf { it.isNotBlank() && it != "null" },
                    transactionId = item.optString("transactionId").takeIf { it.isNotBlank() && it != "null" },
                    customerId = item.optString("customerId").takeIf { it.isNotBlank() && it != "null" },
                    validationText = item.optString("validationText").takeIf { it.isNotBlank() && it != "null" },
                    validationTone = item.optString("validationTone").takeIf { it.isNotBlank() && it != "null" },
                    validationAt = item.optString("validationAt").takeIf { it.isNotBlank() && it != "null" },
                    validationDelayMinutes = if (item.isNull("validationDelayMinutes")) null else item.optInt("validationDelayMinutes"),
                    validatorLabel = item.optString("validatorLabel").takeIf { it.isNotBlank() && it != "null" },
                )
            )
        }
    }
}
