/*
 * Sets the platform default country-code locale from a java.util.Locale, keeping only its language
 * and country.
 */
package app.support

import java.util.Locale
import ru.dalretra.mobile.platform.CountryCodeProvider
import ru.dalretra.mobile.platform.Locale2

abstract class LocaleSupport {

    companion object {
        @JvmStatic
        fun setLocale(locale: Locale) {
            CountryCodeProvider.setDefault(
                Locale2.Companion,
                Locale2(locale.language, locale.country),
            )
        }
    }
}
