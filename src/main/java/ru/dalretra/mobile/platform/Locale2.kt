package ru.dalretra.mobile.platform

import java.util.Locale

/**
 * A language and a country, such as ru and RU.
 */
data class Locale2(val language: String, val country: String) {

    fun toJavaLocale(): Locale = Locale(language, country)

    override fun toString(): String = if (country.isEmpty()) language else "${language}_$country"

    companion object {
        val RU = Locale2("ru", "RU")
    }
}

/**
 * The locale set with [CountryCodeProvider.setDefault], else the device's.
 */
fun Locale2.Companion.current(): Locale2 = CountryCodeProvider.default ?: Locale.getDefault().let { Locale2(it.language, it.country) }

fun Locale2.Companion.getDefault(): Locale2 = current()
