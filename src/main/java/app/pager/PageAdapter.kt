/*
 * Builds pager fragments by reflection from (class, title) pairs and hands the latest balances to
 * a TimelineFragment whenever one is instantiated. setBalances only stores the triple and
 * instantiateItem reads it, so balances reach a timeline page when it is created or restored.
 * While enabled is false the adapter reports no pages at all.
 */
package app.pager

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.PagerAdapter
import amount.Amount
import ru.dalretra.android.fragments.TimelineFragment
import ru.dalretra.android.fragments.BaseZenFragment

class PageAdapter(supportFragmentManager: FragmentManager, values: List<Pair<Class<*>, String>>)
    : FragmentStatePagerAdapter(supportFragmentManager) {

    private val pages: List<Pair<Class<*>, String>> = values

    /**
     * Stays null until setBalances is first called. The third amount may itself be null.
     */
    private var balances: Triple<Amount<*>, Amount<*>, Amount<*>?>? = null

    private var enabled: Boolean = true

    fun setBalances(balance: Amount<*>, have: Amount<*>, total: Amount<*>?) {
        // Pages already on screen are not updated here; only a later instantiateItem passes the
        // values on.
        balances = Triple(balance, have, total)
    }

    /**
     * Removes the fragment through the base adapter, which saves its state and clears its slot.
     */
    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        super.destroyItem(container, position, obj)
    }

    override fun getCount(): Int {
        return if (enabled) pages.size else 0
    }

    override fun getItemPosition(obj: Any): Int {
        // With no pages, every fragment reports POSITION_NONE, so a data-set change removes them
        // all. Otherwise pages keep their positions.
        return if (count == 0) {
            PagerAdapter.POSITION_NONE
        } else {
            PagerAdapter.POSITION_UNCHANGED
        }
    }

    override fun getPageTitle(position: Int): CharSequence {
        // An out-of-range position gives an empty title instead of throwing.
        return if (position in 0 until pages.size) pages[position].second else ""
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // The base adapter returns a kept fragment or creates one through getItem. The tag is set
        // again here because a kept fragment never passed through getItem.
        val page = super.instantiateItem(container, position) as BaseZenFragment
        page.setViewTag(page::class.java)

        if (page is TimelineFragment) {
            // Nothing is pushed until balances have been set.
            balances?.also { page.updateBalance(it.first, it.second, it.third) }
        }

        return page
    }

    override fun getItem(position: Int): Fragment {
        // Each page class needs a public no-argument constructor and must extend BaseZenFragment;
        // otherwise reflection or the cast throws.
        return (pages[position].first.getConstructor().newInstance() as BaseZenFragment).also {
            it.setViewTag(it::class.java)
        }
    }

}
