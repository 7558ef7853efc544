/*
 * Declares what a screen hosting pages must offer: the current page and its class, balance
 * display, loading and visibility flags, opening pages by class, back handling, refresh, menu
 * items and configuration changes.
 */
package app.pager

import amount.Amount
import android.content.res.Configuration
import android.view.MenuItem
import android.view.View
import ru.dalretra.android.fragments.BaseZenFragment
import ru.dalretra.android.support.ValueConsumer

interface PageHost {

    val pageClass: Class<*>?

    fun isBalanceVisible(): Boolean

    val view: View?

    fun setBalances(balance: Amount<*>, have: Amount<*>, total: Amount<*>?)

    fun setLoading(loading: Boolean)

    fun setRefreshing(refreshing: Boolean)

    fun setVisible(visible: Boolean)

    fun setEnabled(enabled: Boolean)

    fun getCurrentPage(): BaseZenFragment?

    fun openPage(clazz: Class<*>, addToBackStack: Boolean, then: ValueConsumer<BaseZenFragment?>?)

    /**
     * Shorthand that adds the page to the back stack and passes no callback.
     */
    fun openPage(page: Class<*>) {
        openPage(page, true, null)
    }

    fun onBackPressed(): Boolean

    /** Back stays on the current page while this is true; the pages never block it. */
    fun isBackBlocked(): Boolean = false

    fun refresh()

    fun onOptionsItemSelected(item: MenuItem): Boolean

    fun onConfigurationChanged(newConfig: Configuration)
}
