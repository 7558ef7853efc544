package ru.dalretra.mobile.platform

fun String.camelcaseFromSnake(): String {
    // Lowercases first, then uppercases each letter that follows an underscore and drops the
    // underscore: "ACCOUNT_ID" gives "accountId".
    return lowercase().replace(Regex("_[a-zA-Z]")) { it.value.last().uppercase() }
}

private val separatorRegexCache = ThreadLocal<Regex>()

// Collapses whitespace and punctuation into single spaces; a non-empty result is prefixed with a space.
fun String?.normalize(): String {
    if (this == null) return ""
    // The compiled Regex is kept per thread and built on first use.
    val separatorRegex = separatorRegexCache.get() ?: run {
        val newRegex = Regex("""[\s.,;!?():\-"'&«»„”`*]+""")
        separatorRegexCache.set(newRegex)
        newRegex
    }
    val value = separatorRegex.replace(this, " ").trim().lowercase()
    return if (value.isEmpty()) {
        ""
    } else {
        " $value"
    }
}

// Forms that titles and payees are compared in.
fun String.normalizeTitle(): String = normalize()

fun String?.comparableString(): String = normalize()

/**
 * Static form of [normalize], for callers that pass the text.
 */
object TextNormalizer {
    fun normalize(text: String?): String = text.normalize()
}
