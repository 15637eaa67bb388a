package io.nordeza.app.ui.admin

/**
 * Retire les indicatifs pays d'un numéro pour obtenir la saisie locale.
 * Ex : `00221771234567` ou `+221771234567` → `771234567`.
 */
fun adminLocalPhone(raw: String): String {
    val digits = raw.filter { it.isDigit() }
    // (indicatif sans zéro initial, longueur locale attendue). On essaie d'abord la forme
    // « 00 + indicatif » (international), puis le repli une fois le « + » retiré.
    val countries = listOf(
        "225" to 10, "221" to 9, "223" to 8, "226" to 8,
        "229" to 8, "228" to 8, "227" to 8, "245" to 9,
    )
    var number = digits
    for ((cc, local) in countries) {
        val ccZeros = "00$cc"
        when {
            // The 00 form returns at once, so a code is never stripped twice.
            number.startsWith(ccZeros) && number.length == ccZeros.length + local -> return number.drop(ccZeros.length)
            // Without the 00 prefix, the code is stripped only when the rest has the local length:
            // "221771234567" (12 = 3 + 9) gives "771234567".
            number.startsWith(cc) && number.length == cc.length + local -> { number = number.drop(cc.length); break }
        }
    }
    // With no match, only the digits are returned.
    return number
}

/**
 * Normalise un champ de saisie qui semble être un numéro : « +221 77 123 45 67 » → « 771234567 ».
 * Toute autre saisie (identifiant, texte) est renvoyée telle quelle.
 */
fun adminNormalizeSearchInput(raw: String): String {
    val trimmed = raw.trimStart()
    if (trimmed.isBlank()) return raw
    // Seulement si la saisie ne contient que des chiffres et symboles de téléphone (+ espace ()/.-)
    if (trimmed.all { it.isDigit() || it in "+ ()./-" }) {
        val digits = trimmed.count { it.isDigit() }
        // Ne normalise qu'à partir de 6 chiffres pour ne pas couper court pendant la frappe.
        if (digits >= 6) return adminLocalPhone(trimmed)
    }
    // Non-phone input keeps its leading spaces.
    return raw
}
