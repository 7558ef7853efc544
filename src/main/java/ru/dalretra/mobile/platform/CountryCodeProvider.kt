package ru.dalretra.mobile.platform

/**
 * Holds the locale that the app chose, which [Locale2.current] returns.
 */
object CountryCodeProvider {
    @Volatile
    internal var default: Locale2? = null

    fun setDefault(companion: Locale2.Companion, locale: Locale2) {
        default = locale
    }
}
