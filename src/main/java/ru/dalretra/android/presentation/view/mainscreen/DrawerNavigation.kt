/*
 * Drives the main screen's navigation: a drawer plus a ViewPager of tab pages, with other
 * destinations started as separate activities or shown in a content frame. A request from
 * navigateToWithCallback goes through openPage, which wraps an optional callback so it runs after
 * the drawer closes. It then reaches closeDrawerAndShowPage, which either starts an activity or
 * hands a tab class to showPage. showPage keeps currentPageIndex as a position in pageClasses and
 * pageControllers, moves the pager and notifies pageChangeListener. Pager pages are found by a
 * view tag holding their class, with the fragment stored on the same view under a second tag.
 */
package ru.dalretra.android.presentation.view.mainscreen

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import android.content.res.Configuration
import androidx.drawerlayout.widget.DrawerLayout
import androidx.appcompat.app.ActionBarDrawerToggle
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import ru.dalretra.android.DalreTra
import ru.dalretra.android.activities.MainActivity
import ru.dalretra.android.data.remote.config.FeatureFlags
import ru.dalretra.android.fragments.AboutFragment
import ru.dalretra.android.fragments.MainListFragment
import ru.dalretra.android.fragments.MerchantsFragment
import ru.dalretra.android.fragments.SettingsFragment
import ru.dalretra.android.fragments.TagReportFragment
import ru.dalretra.android.fragments.TagsFragment
import ru.dalretra.android.fragments.TimelineFragment
import ru.dalretra.android.fragments.TrendsFragment
import ru.dalretra.android.fragments.ZenFragment
import ru.dalretra.android.presentation.view.CatalogActivity
import ru.dalretra.android.presentation.view.accounts.AccountListFragment
import ru.dalretra.android.presentation.view.budget.BudgetActivity
import ru.dalretra.android.presentation.view.settings.SettingsActivity
import ru.dalretra.android.presentation.view.smslist.SmsListActivity
import ru.dalretra.android.presentation.view.tagreport.TagReportActivity
import ru.dalretra.android.presentation.view.trends.TrendsActivity
import ru.dalretra.android.support.ActivityUtils
import ru.dalretra.android.support.Callback
import ru.dalretra.android.support.VarargCallback
import ru.dalretra.android.viper.modules.budget.BudgetView
import ru.dalretra.android.viper.modules.smslist.SmsListView
import ru.dalretra.android.widget.TextView
import ru.dalretra.android.widget.ViewPager
import ru.dalretra.android.R
import ru.dalretra.mobile.data.model.Amount
import ru.dalretra.mobile.data.model.Instrument
import ru.dalretra.mobile.data.model.Model

/**
 * Also observes the owning lifecycle so onDestroy runs on ON_DESTROY; every lateinit field must be
 * assigned before a method that reads it is called, or Kotlin throws
 * UninitializedPropertyAccessException.
 */
class DrawerNavigation : DrawerNavigationContract, LifecycleObserver {

    /**
     * Shares its indexing with pageControllers and currentPageIndex; a null slot makes
     * getCurrentPageClass throw through its !!.
     */
    private lateinit var pageClasses: Array<Class<out ZenFragment>?>
    /**
     * Only classes listed here are treated as pager pages by getCurrentPage and
     * getCurrentPageView; any other class is looked up in the content frame.
     */
    private lateinit var tabs: List<Pair<Class<out ZenFragment>, String>>
    private lateinit var drawerLayout: DrawerLayout
    private lateinit var drawerContent: View
    private lateinit var drawerToggle: ActionBarDrawerToggle
    private lateinit var titleView: TextView
    private lateinit var switchView: View
    private lateinit var hintView: View
    private lateinit var viewPager: ViewPager
    private lateinit var tabController: TabController
    private lateinit var tabsContainer: View
    private lateinit var placeholder: ViewGroup
    private lateinit var bottomBar: View
    private lateinit var tabsBar: View
    /**
     * Nullable, so setAboutBadgeVisible skips it through ?. when it was never assigned.
     */
    private var aboutBadgeView: View? = null
    private lateinit var pageControllers: Array<PageController>
    private lateinit var swipeHintView: View
    /**
     * Set by onEvent and cleared by the hint's close button; getSwipeHintIfShown reads it.
     */
    private var swipeHintShown: Boolean = false
    /**
     * Starts at 0; getCurrentPageView treats a negative value as having no page class.
     */
    private var currentPageIndex: Int = 0
    private lateinit var activity: MainActivity
    private lateinit var pageChangeListener: DrawerNavigationListener

    /**
     * Gives the view only between onEvent showing the hint and its close button hiding it,
     * otherwise null.
     */
    fun getSwipeHintIfShown(): View? {
        return if (swipeHintShown) swipeHintView else null
    }

    fun setPagingEnabled(enabled: Boolean) {
        viewPager.setSwipeEnabled(enabled)
    }

    /**
     * Returns true only when the start drawer was open and a close was started, so the caller
     * knows the back press was consumed.
     */
    override fun handleBackPressed(): Boolean {
        return if (drawerLayout.isDrawerOpen(Gravity.START)) {
            closeDrawer()
            true
        } else {
            false
        }
    }

    /**
     * For a tab class the fragment comes from the pager through getFragment; otherwise the
     * non-null cast on the content frame's fragment throws when that frame holds no fragment.
     */
    override fun getCurrentPage(): ZenFragment? =
        getCurrentPageClass().let {
            if (tabs.any { tab -> tab.first == it }) {
                getFragment(currentPageIndex)
            } else {
                activity.supportFragmentManager.findFragmentById(R.id.content_frame) as ZenFragment
            }
        }

    /**
     * Throws through !! when the slot at currentPageIndex is null.
     */
    override fun getCurrentPageClass(): Class<out ZenFragment> =
        pageClasses[currentPageIndex]!!

    /**
     * Pager pages carry their own Class object as a view tag, so findViewWithTag(pageClass)
     * returns that page's root view.
     */
    override fun getCurrentPageView(): View? {
        val pageClass = if (currentPageIndex >= 0) pageClasses[currentPageIndex] else null
        return if (tabs.any { tab -> tab.first == pageClass }) viewPager.findViewWithTag(pageClass)
        else activity.supportFragmentManager.findFragmentById(R.id.content_frame)?.view
    }

    /**
     * Returns true when a move to the timeline was issued, false when the timeline is already
     * current.
     */
    override fun returnToTimeline(): Boolean {
        return if (getCurrentPageClass() != TimelineFragment::class.java) {
            navigateTo(TimelineFragment::class.java)
            true
        } else {
            false
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        drawerToggle.onConfigurationChanged(newConfig)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        DalreTra.getEventBus().g(this)
    }

    /**
     * Marks the hint as shown, makes it visible and wires its close button, which hides it again
     * and stores false under SHOW_HINT_SWIPE with commit, so the write finishes before the click
     * handler returns.
     */
    fun onEvent(event: TimelineFragment.SwipeHintEvent) {
        DalreTra.getEventBus().f(event)
        swipeHintShown = true
        swipeHintView.visibility = View.VISIBLE
        swipeHintView.findViewById<View>(ru.dalretra.android.R.id.close_swipe_hint).setOnClickListener {
            swipeHintShown = false
            swipeHintView.visibility = View.GONE
            DalreTra.getPreferences().edit().putBoolean("SHOW_HINT_SWIPE", false).commit()
        }
    }

    /**
     * Example: moving from index 3 to the timeline at index 1 deactivates controller 3, removes
     * the content frame's fragment, resets the timeline state, re-enables and resets the tab
     * controller, then pages the pager to 1.
     */
    private fun <T : ZenFragment> showPage(pageClass: Class<T>, animated: Boolean, callback: Callback<T>?) {
        val pageIndex = pageClasses.indexOf(pageClass)
        val oldPageIndex = currentPageIndex
        // Only a real change updates currentPageIndex and deactivates the old controller, so
        // reopening the current page leaves its controller active.
        if (pageIndex != oldPageIndex) {
            currentPageIndex = pageIndex
            pageControllers[oldPageIndex].setActive(false)
        }
        setTabBarVisible(true)
        // the previous page was shown outside the pager: drop it and reset the timeline
        if (oldPageIndex != 1 && oldPageIndex != 2 && oldPageIndex != 0) {
            activity.supportFragmentManager.findFragmentById(R.id.content_frame)?.let {
                activity.supportFragmentManager.beginTransaction().let { transaction ->
                    transaction.remove(it)
                    transaction.commit()
                }
            }
            TimelineFragment.state = TimelineFragment.defaultState
            DalreTra.getEventBus().b(TimelineFragment.StateEvent::class.java)
            tabController.setEnabled(true)
            tabController.reset()
        }
        viewPager.let { pager ->
            if (pager.currentItem != pageIndex) {
                callback?.let {
                    pager.addOnPageChangeListener(object : androidx.viewpager.widget.ViewPager.SimpleOnPageChangeListener() {
                        override fun onPageScrollStateChanged(state: Int) {
                            if (state == androidx.viewpager.widget.ViewPager.SCROLL_STATE_IDLE) {
                                pager.removeOnPageChangeListener(this)
                                it.invoke(getFragment<T>(pageIndex))
                            }
                        }
                    })
                }
                // An animated jump to the timeline also resets its state to the default before
                // paging.
                if (pageIndex == 1 && animated) {
                    TimelineFragment.state = TimelineFragment.defaultState
                }
                pager.setCurrentItem(pageIndex)
                // Only animated moves call onPageSelected directly, and only when the pager
                // already holds a view for the target.
                if (animated) {
                    getFragment<ZenFragment>(pageIndex)?.let {
                        it.onPageSelected()
                    }
                }
            } else {
                // Already on that item, so the callback runs at once with whatever getFragment
                // finds, possibly null.
                callback?.invoke(getFragment<T>(pageIndex))
            }
        }
        // The tab bar and pager are shown and the placeholder hidden on every call, even when the
        // page did not change.
        tabsBar.visibility = View.VISIBLE
        viewPager.visibility = View.VISIBLE
        placeholder.visibility = View.GONE
        if (pageIndex != oldPageIndex) {
            pageChangeListener.onPageChanged(pageClass)
        }
    }

    @Suppress("UNCHECKED_CAST")
    fun <T : ZenFragment> getFragment(index: Int): T? {
        val view = viewPager.findViewWithTag<View>(
            when (index) {
                0 -> AccountListFragment::class.java
                1 -> TimelineFragment::class.java
                else -> MainListFragment::class.java
            }
        )
        return if (view != null) view.getTag(ru.dalretra.android.R.string.view_holder) as T else null
    }

    override fun setAboutBadgeVisible(visible: Boolean) {
        aboutBadgeView?.visibility = if (visible) View.VISIBLE else View.GONE
        // The About controller is found by its position in pageClasses, so AboutFragment must be
        // listed there or indexOf gives -1 and the array access throws.
        val aboutIndex = pageClasses.indexOf(AboutFragment::class.java)
        pageControllers[aboutIndex].setBadgeVisible(visible)
    }

    override fun setContentVisible(visible: Boolean) {
        // The hint and the switch are always set to opposite visibilities.
        hintView.visibility = if (visible) View.GONE else View.VISIBLE
        switchView.visibility = if (visible) View.VISIBLE else View.GONE
        getFragment<TimelineFragment>(1)?.onContentVisibilityChanged()
    }

    override fun setTitle(text: String) {
        titleView.text = text
    }

    @Suppress("UNCHECKED_CAST")
    override fun navigateToWithCallback(page: Class<out ZenFragment>, animated: Boolean, callback: Callback<out ZenFragment>?) {
        // A class absent from pageClasses gives -1 here, which openPage turns into a null class so
        // only the callback runs, with null.
        openPage(pageClasses.indexOf(page), animated, callback as Callback<ZenFragment>?)
    }

    override fun syncToggleState() {
        drawerToggle.syncState()
    }

    override fun onMenuItemSelected(item: MenuItem): Boolean =
        drawerToggle.onOptionsItemSelected(item)

    @Suppress("UNCHECKED_CAST")
    private fun <T : ZenFragment> openPage(
        pageIndex: Int,
        animated: Boolean,
        callback: Callback<T>?
    ) {
        // With a callback, the drawer is closed later by PageAction just before the callback runs;
        // without one it is closed right away.
        val pageAction = if (callback != null) {
            PageAction(callback)
        } else {
            closeDrawer()
            null
        }
        val pageClass = if (pageIndex >= 0) pageClasses[pageIndex] as Class<T> else null
        closeDrawerAndShowPage(pageClass, animated, pageAction)
    }

    override fun setEnabled(enabled: Boolean) {
        viewPager.setSwipeEnabled(enabled)
        // Disabling stops pager swipes and locks the drawer closed together; enabling undoes both.
        drawerLayout.setDrawerLockMode(if (enabled) DrawerLayout.LOCK_MODE_UNLOCKED else DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
    }

    @Suppress("UNCHECKED_CAST")
    private fun <T : ZenFragment> closeDrawerAndShowPage(
        page: Class<out ZenFragment>?,
        animated: Boolean,
        pageAction: Callback<T>?
    ) {
        if (page == null) {
            pageAction?.invoke(null)
            return
        }
        // Matching is by exact Class equality; these branches start other activities and leave
        // currentPageIndex unchanged, and apart from About they neither run pageAction nor notify
        // pageChangeListener.
        when (page) {
            TagsFragment::class.java -> {
                activity.startActivity(CatalogActivity.newIntent(activity, Model.TAG))
            }
            MerchantsFragment::class.java -> {
                activity.startActivity(CatalogActivity.newIntent(activity, Model.MERCHANT))
            }
            TrendsFragment::class.java -> {
                activity.startActivity(TrendsActivity.newIntent(activity))
            }
            BudgetView::class.java -> {
                activity.startActivity(BudgetActivity.newIntent(activity))
            }
            TagReportFragment::class.java -> {
                activity.startActivity(TagReportActivity.newIntent(activity))
            }
            SmsListView::class.java -> {
                activity.startActivity(SmsListActivity.newIntent(activity))
            }
            AboutFragment::class.java -> {
                ActivityUtils.showAbout(activity)
                pageAction?.invoke(null)
                pageChangeListener.onPageChanged(page)
            }
            SettingsFragment::class.java -> {
                // A non-null pageAction only selects the SHOW_BUY_GIFT action for Settings; the
                // action itself is not run here.
                val action = if (pageAction != null) {
                    SettingsActivity.Action.SHOW_BUY_GIFT
                } else {
                    null
                }
                activity.startActivity(SettingsActivity.newIntent(activity, action))
            }
            else -> { // show tab
                this.showPage(page as Class<T>, animated, pageAction)
            }
        }
    }

    /**
     * With tabsMode "no_tabs" the tabs container stays hidden and the bottom bar shown whatever
     * visible is; otherwise the two swap, so visible=false in tabs mode hides the tabs and shows
     * the bottom bar.
     */
    override fun setTabBarVisible(visible: Boolean) {
        (FeatureFlags.getInstance().tabsMode == "no_tabs").let { isNoTabs ->
            (!isNoTabs && visible).let { mainScreenTabsVisible ->
                tabsContainer.visibility = if (mainScreenTabsVisible) View.VISIBLE else View.GONE
                bottomBar.visibility = if (mainScreenTabsVisible) View.GONE else View.VISIBLE
            }
        }
    }

    private fun closeDrawer(animated: Boolean = true, runnable: Runnable? = null) {
        // The runnable waits for onDrawerClosed only when an animated close starts on a visible
        // drawer; in every other case it runs immediately, and the listener removes itself after
        // its first use.
        if (animated && drawerLayout.isDrawerVisible(drawerContent)) {
            runnable?.takeIf { animated }?.let {
                drawerLayout.addDrawerListener(object : DrawerLayout.SimpleDrawerListener() {
                    override fun onDrawerClosed(drawerView: View) {
                        drawerLayout.removeDrawerListener(this)
                        it.run()
                    }
                })
            }
            drawerLayout.closeDrawer(drawerContent, true)
        } else {
            runnable?.run()
        }
    }

    // delivers the page to the callback once the drawer has closed
    private inner class PageAction<T : ZenFragment>(private val callback: Callback<T>) : Callback<T> {
        /**
         * Always closes with animation and then passes on the fragment captured at this call, not
         * one looked up after the drawer closes.
         */
        override fun invoke(fragment: T?) {
            closeDrawer(true, object : VarargCallback() {
                override fun call(vararg arguments: Any?) {
                    callback.invoke(fragment)
                }
            })
        }
    }

    override fun setToolbarMode(mode: BalanceToolbar.ToolbarMode) {
        TODO("not implemented")
    }

    override fun updateBalances(balance: Amount<Instrument.Data>, have: Amount<Instrument.Data>, amount: Amount<Instrument.Data>?) {
        TODO("not implemented")
    }
}
