package app.pager

import amount.Amount
import android.content.res.Configuration
import android.view.MenuItem
import android.view.View
import ru.dalretra.android.fragments.ZenFragment
import ru.dalretra.android.support.ValueConsumer

interface PageHost {

    val pageClass: Class<*>?

    val isBalanceVisible: Boolean

    val view: View

    /**
     * Here total is non-null, while PageAdapter.setBalances also accepts a null total.
     */
    fun setBalances(balance: Amount, have: Amount, total: Amount)

    fun setLoading(loading: Boolean)

    fun setRefreshing(refreshing: Boolean)

    fun setVisible(visible: Boolean)

    fun setEnabled(enabled: Boolean)

    val currentPage: ZenFragment?

    fun openPage(clazz: Class<*>, addToBackStack: Boolean, then: ValueConsumer?)

    /**
     * Shorthand that adds the page to the back stack and passes no callback.
     */
    fun openPage(page: Class<*>) {
        openPage(page, true, null)
    }

    fun onBackPressed(): Boolean

    fun refresh()

    fun onOptionsItemSelected(item: MenuItem): Boolean

    fun onConfigurationChanged(newConfig: Configuration)
}
