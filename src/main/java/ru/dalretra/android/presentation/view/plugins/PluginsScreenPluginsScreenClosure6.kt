/*
 * Stateless converter that passes a possibly null string to Company.localizedCountryName and
 * returns that call's result.
 */
package ru.dalretra.android.presentation.view.plugins

import ru.dalretra.android.tableobjects.Company

internal object PluginsScreenPluginsScreenClosure6 : Function1<String?, String> {
    override fun invoke(it: String?): String {
        return Company.localizedCountryName(it)
    }
}
