/*
 * Runs the main screen's navigation: a five-page ViewPager, a bottom navigation bar kept in step
 * with it, and other destinations opened as separate activities or the support chat. Two tables
 * index screens. pageClasses has fourteen slots, one of them null, and holds currentPosition.
 * pages lists the five pager screens, and its order, possibly mirrored by toPagerIndex, gives page
 * indices. Bar taps and openPage calls move the pager; PageChangeListener then resumes and pauses
 * fragments and runs showPage, which updates currentPosition and notifies the BadgeListener and
 * CurrencyGrouper pages.
 */
package app.pager

import amount.Amount
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.ActionBar
import androidx.fragment.app.FragmentManager
import ru.dalretra.android.fragments.DashboardFragment
import app.screens.EmptyFragment
import ru.dalretra.android.fragments.TagListFragment
import app.screens.TrendFragment
import com.google.android.material.bottomnavigation.BottomNavigationItemView
import com.google.android.material.bottomnavigation.BottomNavigationMenuView
import com.google.android.material.bottomnavigation.BottomNavigationView
import ru.dalretra.android.R
import ru.dalretra.android.DalreTra
import ru.dalretra.android.activities.MainActivity
import ru.dalretra.android.fragments.BaseZenFragment
import ru.dalretra.android.fragments.MerchantListFragment
import ru.dalretra.android.fragments.TimelineFragment
import ru.dalretra.android.infrastructure.playservices.PlayServicesModule
import ru.dalretra.android.presentation.view.CatalogActivity
import ru.dalretra.android.presentation.view.accounts.AccountListFragment
import ru.dalretra.android.presentation.view.budget.BudgetActivity
import ru.dalretra.android.presentation.view.more.MoreFragment
import ru.dalretra.android.presentation.view.plan.summary.PlanSummaryFragment
import ru.dalretra.android.presentation.view.settings.SettingsActivity
import ru.dalretra.android.presentation.view.settings.SettingsFragment
import ru.dalretra.android.presentation.view.smslist.SmsListActivity
import ru.dalretra.android.presentation.view.tagreport.TagReportActivity
import ru.dalretra.android.presentation.view.tagreport.TagReportFragment
import ru.dalretra.android.presentation.view.trends.TrendsActivity
import ru.dalretra.android.support.ChatLauncher
import ru.dalretra.android.support.ValueConsumer
import ru.dalretra.android.support.ZenUtils
import ru.dalretra.android.viper.modules.budget.BudgetView
import ru.dalretra.android.viper.modules.smslist.SmsListView
import ru.dalretra.android.widget.ViewPager
import ru.dalretra.mobile.domain.model.Model
import navigation.BadgeListener

internal class BottomNavigationController(
    private val activity: MainActivity,
    private val navigationListener: BadgeListener
) : PageHost, BottomNavigationView.OnNavigationItemSelectedListener {
    /**
     * Picks the pager order: when true, pager items follow pages as listed; when false, the
     * adapter gets pages reversed and toPagerIndex mirrors every index.
     */
    private val isReversed = ZenUtils.isLeftToRightLocale()

    private var hasNewsIndicator = false

    private val bottomNavigation: BottomNavigationView
    private val viewPager: ViewPager
    private val contentFrame: ViewGroup

    /**
     * Indexed by currentPosition and by openPage lookups; order matters because init maps indices
     * 0, 1, 2, 12 and 13 to bar items. Slot 9 is null, so selectPage(9) only answers the callback
     * with null.
     */
    private val pageClasses: Array<Class<*>?> = arrayOf(
        AccountListFragment::class.java,
        TimelineFragment::class.java,
        DashboardFragment::class.java,
        TagReportFragment::class.java,
        TrendFragment::class.java,
        BudgetView::class.java,
        SmsListView::class.java,
        TagListFragment::class.java,
        MerchantListFragment::class.java,
        null,
        EmptyFragment::class.java,
        SettingsFragment::class.java,
        MoreFragment::class.java,
        PlanSummaryFragment::class.java
    )
    /**
     * The five pager screens; a class's index here is the page index used by getPageFragment,
     * lastPosition and toPagerIndex, and getPageFragment repeats this order by hand.
     */
    private val pages: List<Pair<Class<*>, String>> = listOf(
        AccountListFragment::class.java to
            ZenUtils.getString(R.string.screen_accountList),
        TimelineFragment::class.java to ZenUtils.getString(R.string.screen_timeline),
        PlanSummaryFragment::class.java to
            ZenUtils.getString(R.string.screen_plan),
        DashboardFragment::class.java to ZenUtils.getString(R.string.screen_dashboard),
        MoreFragment::class.java to ZenUtils.getString(R.string.screen_menu)
    )
    private val pagerAdapter: PageAdapter

    /**
     * Index into pageClasses, not pages; it starts at 1, which is TimelineFragment in both tables,
     * so init can also pass it to setPagerItem as a page index.
     */
    private var currentPosition = 1
    private var lastPosition = 1

    private val pageChangeListener = PageChangeListener()

    private inner class PageChangeListener : androidx.viewpager.widget.ViewPager.SimpleOnPageChangeListener() {
        private var lastState = 0
        private var ignoreCallbacks = false

        // onPageScrollStateChanged returns early while ignoreCallbacks is set. Otherwise it updates
        // the bottom bar from the pager's current item once the state is SETTLING.
        override fun onPageScrollStateChanged(state: Int) {
            if (ignoreCallbacks) return

            // This local is a page index from the pager and shadows the field, which indexes
            // pageClasses.
            val currentPosition = getCurrentPosition()
            val pageClass = pages[currentPosition].first
            if (state == ViewPager.SCROLL_STATE_SETTLING) {
                syncNavigationSelection(bottomNavigation, pageClass)
            }
            lastState = state
        }

        override fun onPageSelected(position: Int) {
            super.onPageSelected(position)

            // Converts a pager item to a page index; the mirroring is its own inverse, e.g. with
            // five pages item 3 maps to 1 and 1 maps back to 3.
            val index = toPagerIndex(position)
            val pageClass = pages[index].first

            val newFragment = getPageFragment(index)
            // lastPosition still holds the previous page here; it changes only after showPage
            // returns.
            val oldFragment = getPageFragment(lastPosition)
            // The isStarted checks keep resume and pause from reaching a fragment already in that
            // state.
            if (newFragment != null && !newFragment.isStarted) {
                newFragment.onResume()
            }
            if (oldFragment != null && oldFragment.isStarted) {
                oldFragment.onPause()
            }

            // onPageScrollStateChanged is muted while showPage runs, so state changes raised by it
            // are not handled twice.
            ignoreCallbacks = true
            showPage(pageClass, false, null)
            ignoreCallbacks = false
            lastPosition = index
        }
    }

    init {
        // The non-null casts throw if the activity layout lacks these ids.
        bottomNavigation =
            activity.findViewById(R.id.bottom_navigation) as BottomNavigationView
        viewPager = activity.findViewById(R.id.view_pager) as ViewPager
        contentFrame = activity.findViewById(R.id.content_frame) as ViewGroup

        val actionBar: ActionBar? = activity.supportActionBar
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(false)
            actionBar.setDisplayShowTitleEnabled(false)
            actionBar.setDisplayHomeAsUpEnabled(false)
        }

        bottomNavigation.setOnNavigationItemSelectedListener(this)

        val fragmentManager: FragmentManager = activity.supportFragmentManager
        // Example: with isReversed false the adapter gets More, Dashboard, Plan, Timeline,
        // AccountList, so page index 1 (Timeline) becomes pager item 3.
        val list: List<Pair<Class<*>, String>> = if (isReversed) pages else pages.reversed()
        pagerAdapter = PageAdapter(fragmentManager, list)
        // A limit equal to the page count keeps every page view in the pager, which
        // findPageFragment needs to reach pages that aren't shown.
        viewPager.offscreenPageLimit = pages.size
        viewPager.adapter = pagerAdapter
        viewPager.isSwipeEnabled = false
        viewPager.addOnPageChangeListener(pageChangeListener)

        // Maps currentPosition to a bar item: 0 gives account list, 1 timeline, 12 menu and 13
        // plans, while 2 or anything else gives dashboard; the starting value 1 selects the
        // timeline item.
        val k = currentPosition
        val itemId: Int = if (k != 0) {
            if (k != 1) {
                if (k != 2) {
                    if (k != 12) {
                        if (k != 13) {
                            R.id.action_dashboard
                        } else R.id.action_plans
                    } else R.id.action_menu
                } else R.id.action_dashboard
            } else R.id.action_timeline
        } else R.id.action_accountList
        bottomNavigation.selectedItemId = itemId

        // The page change listener is registered above, so it observes this first move.
        setPagerItem(currentPosition, false)
    }

    /**
     * Resolves page index 0 to 4, in the same order as pages, to its fragment. Other indices throw
     * IllegalArgumentException, and null means no tagged view for that page is in the pager.
     */
    private fun getPageFragment(index: Int): BaseZenFragment? {
        val c: Class<*> = when (index) {
            0 -> AccountListFragment::class.java
            1 -> TimelineFragment::class.java
            2 -> PlanSummaryFragment::class.java
            3 -> DashboardFragment::class.java
            4 -> MoreFragment::class.java
            else -> throw IllegalArgumentException("unexpected view pager item position $index")
        }
        return findPageFragment(c)
    }

    /**
     * Routes a pageClasses index. -1 or the null slot answer the callback with null.
     * Activity-backed destinations start their activity and never call the callback. EmptyFragment
     * opens the support chat, and the pager screens go to showPage.
     */
    private fun selectPage(index: Int, animate: Boolean, callback: ValueConsumer<BaseZenFragment?>?) {
        val c: Class<*>? = if (index >= 0) pageClasses[index] else null
        if (c == null) {
            callback?.accept(null)
            return
        }
        val context: Context = activity
        if (c === BudgetView::class.java) {
            val intent: Intent = BudgetActivity.createIntent(context)
            context.startActivity(intent)
        } else if (c === TagReportFragment::class.java) {
            context.startActivity(TagReportActivity.createIntent(context))
        } else if (c === TrendFragment::class.java) {
            context.startActivity(TrendsActivity.createIntent(context))
        } else if (c === SmsListView::class.java) {
            context.startActivity(SmsListActivity.createIntent(context))
        } else if (c === TagListFragment::class.java) {
            val intent: Intent = CatalogActivity.createIntent(context, Model.TAG)
            context.startActivity(intent)
        } else if (c === MerchantListFragment::class.java){
            val intent: Intent = CatalogActivity.createIntent(context, Model.MERCHANT)
            context.startActivity(intent)
        } else if (c === EmptyFragment::class.java) {
            // Unlike the other non-pager destinations, this one answers the callback with null and
            // reports the class to the badge listener.
            ChatLauncher.openSupport(activity)
            callback?.accept(null)
            navigationListener.onFragmentChanged(c)
        } else if (c === SettingsFragment::class.java) {
            // Whether a callback exists selects the SHOW_BUY_GIFT action; the callback itself is
            // not invoked.
            val action: SettingsActivity.Action? = if (callback != null) SettingsActivity.Action.SHOW_BUY_GIFT else null
            val intent: Intent = SettingsActivity.createIntent(context, action)
            context.startActivity(intent)
        } else {
            showPage(c, animate, callback)
        }
    }

    private fun setPagerItem(index: Int, animate: Boolean) {
        viewPager.setCurrentItem(toPagerIndex(index), animate)
    }

    /**
     * Setting selectedItemId acts like a tap on the item, so the listener is detached meanwhile to
     * keep the change from re-entering onNavigationItemSelected. Any class outside the four main
     * pages selects the menu item.
     */
    private fun syncNavigationSelection(view: BottomNavigationView, c: Class<*>) {
        view.setOnNavigationItemSelectedListener(null)
        val itemId = when (c) {
            AccountListFragment::class.java -> R.id.action_accountList
            TimelineFragment::class.java -> R.id.action_timeline
            PlanSummaryFragment::class.java -> R.id.action_plans
            DashboardFragment::class.java -> R.id.action_dashboard
            else -> R.id.action_menu
        }
        if (view.selectedItemId != itemId) {
            view.selectedItemId = itemId
        }
        view.setOnNavigationItemSelectedListener(this)
    }

    /**
     * Shows pager screen c: currentPosition becomes its pageClasses index. If the pager is
     * elsewhere it moves there; otherwise the callback gets the fragment at once.
     */
    private fun showPage(c: Class<*>, animate: Boolean, callback: ValueConsumer<BaseZenFragment?>?) {
        val newPage: Int = pageClasses.indexOf(c)
        val oldPage: Int = currentPosition
        if (newPage != oldPage) {
            currentPosition = newPage
        }
        // Only the five pager classes reach showPage, from selectPage or onPageSelected, so
        // position is a valid page index.
        val position: Int = pages.indexOfFirst { it.first === c }
        if (getCurrentPosition() != position) {
            if (callback != null) {
                val target = position
                // One-shot listener: it removes itself on the next selection and gives the
                // callback the fragment at target, whichever page was actually selected; a missing
                // fragment is logged and the callback is skipped.
                viewPager.addOnPageChangeListener(object : androidx.viewpager.widget.ViewPager.SimpleOnPageChangeListener() {
                    override fun onPageSelected(selected: Int) {
                        super.onPageSelected(selected)
                        viewPager.removeOnPageChangeListener(this)

                        val fragment = getPageFragment(target)
                        if (fragment != null) {
                            callback.accept(fragment)
                        } else {
                            PlayServicesModule.getInstance().logException(
                                Exception(
                                    "Fragment at position $target is null. " +
                                            "Current position is $selected, fragment ${getPageFragment(
                                                selected
                                            )}"
                                )
                            )
                        }
                    }
                })
            }
            // Only animated openings of the timeline reset its selected date to today; pager
            // selection callbacks pass animate false.
            if (c === TimelineFragment::class.java && animate) {
                TimelineFragment.selectedDate = TimelineFragment.today
            }
            // The pager move is always animated; animate only governs the date reset and
            // onReadyForDisplay.
            setPagerItem(position, true)

            if (animate) {
                getPageFragment(position)?.onReadyForDisplay()
            }
        } else {
            // Already on the page, the callback runs synchronously, or a missing fragment is
            // reported as an error.
            if (callback != null) {
                val fragment = getPageFragment(position)
                if (fragment != null) {
                    callback.accept(fragment)
                } else {
                    DalreTra.reportError(Exception("Couldn't invoke action on $c showing. Fragment is null"))
                }
            }
        }
        viewPager.setVisibility(View.VISIBLE)
        contentFrame.setVisibility(View.GONE)
        // Only a real page change notifies the badge listener and calls onPageShown on c and
        // onPageHidden on each other CurrencyGrouper page.
        if (newPage != oldPage) {
            navigationListener.onFragmentChanged(c)
            for ((pageClass) in pages) {
                val grouper = findPageFragment(pageClass) as? CurrencyGrouper
                if (grouper != null) {
                    if (pageClass === c) {
                        grouper.onPageShown()
                        continue
                    }
                    grouper.onPageHidden()
                }
            }
        }
    }

    private fun getCurrentPosition(): Int {
        return toPagerIndex(viewPager.currentItem)
    }

    // Maps between page indices and pager items; the pager order is mirrored unless the flag is set.
    private fun toPagerIndex(index: Int): Int = if (isReversed) index else pages.size - 1 - index

    /**
     * Finds the pager child tagged with the class itself and returns the fragment stored on it
     * under the view_holder key, or null.
     */
    private fun findPageFragment(c: Class<*>): BaseZenFragment? {
        val view = viewPager.findViewWithTag<View?>(c)
        return if (view != null) view.getTag(R.string.view_holder) as BaseZenFragment else null
    }

    override fun isBalanceVisible() = false

    /**
     * The balance goes to the timeline fragment when its view is found, and always to the adapter.
     */
    override fun setBalances(balance: Amount<*>, have: Amount<*>, extra: Amount<*>?) {
        (findPageFragment(TimelineFragment::class.java) as TimelineFragment?)?.updateBalance(
            balance,
            have,
            extra
        )
        pagerAdapter.setBalances(balance, have, extra)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId === android.R.id.home) {
            activity.onBackPressed()
            return true
        }
        return false
    }

    /**
     * Unknown ids return false, so the item isn't selected. A different page moves the pager
     * without animation and leaves the rest to PageChangeListener. Tapping the current page tells
     * its fragment it is visible again.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        val c: Class<*> = when (item.itemId) {
            R.id.action_accountList -> AccountListFragment::class.java
            R.id.action_timeline -> TimelineFragment::class.java
            R.id.action_dashboard -> DashboardFragment::class.java
            R.id.action_plans -> PlanSummaryFragment::class.java
            R.id.action_menu -> MoreFragment::class.java
            else -> return false
        }

        val newPage: Int = pageClasses.indexOf(c)
        val oldPage: Int = currentPosition
        if (oldPage != newPage) {
            val position: Int = pages.indexOfFirst { it.first === c }
            setPagerItem(position, false)
            return true
        }

        val position: Int = pages.indexOfFirst { it.first === c }
        getPageFragment(position)?.onVisibilityChanged(true)
        return true
    }

    /**
     * The !! throws when currentPosition points at the null slot.
     */
    override val pageClass: Class<*>
        get() = pageClasses[currentPosition]!!

    /**
     * Pager screens are found by tag; anything else comes from the fragment in content_frame.
     */
    override val view: View?
        get() {
            val c: Class<*>? = if (currentPosition >= 0) pageClasses[currentPosition] else null
            return if (pages.any { it.first === c }) {
                viewPager.findViewWithTag(c)
            } else {
                activity.supportFragmentManager.findFragmentById(R.id.content_frame)?.getView()
            }
        }

    override fun setEnabled(enabled: Boolean) {
    }

    override fun setLoading(visible: Boolean) {
        if (visible && bottomNavigation.getVisibility() != View.VISIBLE) {
            bottomNavigation.setVisibility(View.VISIBLE)
        } else if (!visible && bottomNavigation.getVisibility() != View.GONE) {
            bottomNavigation.setVisibility(View.GONE)
        }
    }

    /**
     * Adds or removes the news indicator on the fifth item of the bar's menu view; the casts throw
     * if the bar's children differ. The existence check keeps repeated true calls from stacking
     * indicators.
     */
    override fun setRefreshing(value: Boolean) {
        hasNewsIndicator = value

        val container =
            (bottomNavigation.getChildAt(0) as BottomNavigationMenuView).getChildAt(4) as BottomNavigationItemView
        if (value) {
            if (container.findViewById<View?>(R.id.news_indicator) == null) {
                LayoutInflater.from(activity)
                    .inflate(R.layout.layout_main_bottom_bar_indicator, container, true)
            }
        } else {
            val indicator: View? = container.findViewById(R.id.news_indicator)
            (indicator?.parent as? ViewGroup)?.removeView(indicator)
        }
    }

    /**
     * Returns false on the timeline so the activity handles back; other pager screens go back to
     * the timeline, and other destinations to the menu page.
     */
    override fun onBackPressed(): Boolean {
        val isTimeline = pageClass === TimelineFragment::class.java
        if (isTimeline) return false

        if (pages.any { it.first === pageClass }) {
            openPage(TimelineFragment::class.java)
        } else {
            openPage(MoreFragment::class.java)
        }
        return true
    }

    /**
     * Page index 1 maps to TimelineFragment, whose sync icon is refreshed.
     */
    override fun setVisible(visible: Boolean) {
        (getPageFragment(1) as TimelineFragment?)?.updateSyncIcon()
    }

    /**
     * Pager screens first get their bar selection synced silently. selectPage then routes by
     * pageClasses index, which is -1 for an unknown class and only answers the callback with null.
     */
    override fun openPage(
        page: Class<*>,
        animate: Boolean,
        callback: ValueConsumer<BaseZenFragment?>?
    ) {
        if (pages.any { it.first === page }) {
            syncNavigationSelection(bottomNavigation, page)
        }
        selectPage(pageClasses.indexOf(page), animate, callback)
    }

    override fun refresh() {
    }

    /**
     * For non-pager destinations, a missing fragment in content_frame makes the cast throw.
     */
    override fun getCurrentPage(): BaseZenFragment? {
        val c: Class<*> = pageClass
        return if (pages.any { it.first === c }) {
            findPageFragment(c)
        } else {
            activity.supportFragmentManager.findFragmentById(R.id.content_frame) as BaseZenFragment
        }
    }
}
