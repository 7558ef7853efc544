package ru.dalretra.android.fragments

import android.os.Bundle
import android.os.Parcel
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import app.subscribelock.SubscribeLockFragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import java.math.BigDecimal
import java.util.Date
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import ru.dalretra.android.DalreTra
import ru.dalretra.android.R
import ru.dalretra.android.SignedIn
import ru.dalretra.android.activities.MainActivity
import ru.dalretra.android.activities.signIn
import ru.dalretra.android.presentation.view.settle
import ru.dalretra.android.screens.allTexts
import ru.dalretra.android.support.SessionCache
import ru.dalretra.android.tableobjects.ObjectTable
import ru.dalretra.android.tableobjects.Transaction
import ru.dalretra.android.tableobjects.TransactionFilter

/** The timeline's filter button opens the filter screen, a paid feature that stays locked for the unpaid user and narrows the timeline for the paying one. */
@RunWith(RobolectricTestRunner::class)
class FilterFragmentTest {
    @Before
    fun signedIn() = signIn()

    @Test
    fun theTimelinesFilterButtonOpensTheFilterScreenLocked() {
        val filter = openFilter().second
        val lock = filter.childFragmentManager.findFragmentByTag(SubscribeLockFragment::class.java.name) as SubscribeLockFragment
        assertTrue(SignedIn.waitFor { lock.view?.visibility == View.VISIBLE })
    }

    /** For the paying user, choosing expense on the filter screen and applying it leaves only the expenses on the timeline. */
    @Test
    fun choosingExpenseNarrowsTheTimelineToExpenses() {
        paidUserWithAnExpenseAndAnIncome()
        val (timeline, filter) = openFilter()
        val list = { timeline.requireView().findViewById<RecyclerView>(R.id.recycler_view).allTexts() }
        assertTrue(list().toString(), SignedIn.waitFor { "Salary" in list() })

        filter.requireView().findViewById<View>(R.id.filter_type_outcome).performClick()
        filter.requireView().findViewById<Toolbar>(R.id.toolbar).menu.run { performIdentifierAction(getItem(0).itemId, 0) }
        assertTrue(list().toString(), SignedIn.waitFor { "Salary" !in list() } && "Bakery" in list())
    }

    /**
     * For the paying user, a filter applied on the filter screen is saved; pressing and holding the filter icon lists
     * it, and its delete button takes it off the list: held again, the icon shows the empty list's text.
     */
    @Test
    fun aSavedFilterDeletedFromTheListIsGone() {
        SessionCache.getCurrentUser()!!.apply { paidTill = System.currentTimeMillis() / 1000 + 30 * 86400 }.saveImmediately()
        val (timeline, filter) = openFilter()
        filter.requireView().findViewById<View>(R.id.filter_type_outcome).performClick()
        filter.requireView().findViewById<Toolbar>(R.id.toolbar).menu.run { performIdentifierAction(getItem(0).itemId, 0) }
        assertTrue(SignedIn.waitFor { ObjectTable.countRows(TransactionFilter::class.java, null, null) == 1 })

        val icon = timeline.requireView().findViewById<Toolbar>(R.id.balanceToolbar).menu.findItem(R.id.filter_item).actionView!!
        val saved = timeline.requireActivity().findViewById<View>(R.id.modal_frame)
        val rows = { saved.findViewById<ViewGroup>(R.id.list_view).run { (0 until childCount).map(::getChildAt).filter { it.isShown } } }
        pressAndHold(icon)
        tap(rows().single().findViewById(R.id.delete_button))
        pressAndHold(icon)
        assertTrue(rows().isEmpty() && saved.findViewById<View>(R.id.info_label).isShown)
    }

    /**
     * For the paying user, an income filter applied on the filter screen is saved, and applying the screen again with
     * any type adds no entry; the saved filter tapped in the list held from the filter icon shows only the incomes again.
     */
    @Test
    fun aSavedIncomeFilterTappedInTheListShowsOnlyIncomes() {
        paidUserWithAnExpenseAndAnIncome()
        val (timeline, first) = openFilter()
        val list = { timeline.requireView().findViewById<RecyclerView>(R.id.recycler_view).allTexts() }
        val icon = timeline.requireView().findViewById<Toolbar>(R.id.balanceToolbar).menu.findItem(R.id.filter_item).actionView!!
        fun choose(filter: FilterFragment, type: Int) {
            filter.requireView().findViewById<View>(type).performClick()
            filter.requireView().findViewById<Toolbar>(R.id.toolbar).menu.run { performIdentifierAction(getItem(0).itemId, 0) }
        }
        choose(first, R.id.filter_type_income)
        icon.performClick()
        settle()
        choose(timeline.parentFragmentManager.fragments.filterIsInstance<FilterFragment>().single(), R.id.filter_type_any)
        assertTrue(list().toString(), SignedIn.waitFor { "Bakery" in list() } && ObjectTable.countRows(TransactionFilter::class.java, null, null) == 1)

        val saved = timeline.requireActivity().findViewById<View>(R.id.modal_frame)
        pressAndHold(icon)
        tap(saved.findViewById<ViewGroup>(R.id.list_view).getChildAt(0).findViewById(R.id.title_label))
        assertTrue(list().toString(), SignedIn.waitFor { "Bakery" !in list() } && "Salary" in list())
    }

    /**
     * The filter screen open when the system ends the app's process in the background comes back with the timeline,
     * the expense type still chosen, instead of the app crashing on its return.
     */
    @Test
    fun theFilterScreenComesBackAfterTheSystemEndsTheProcess() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        controller.get().findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.action_timeline
        settle()
        val timeline = controller.get().supportFragmentManager.fragments.filterIsInstance<TimelineFragment>().single()
        timeline.requireView().findViewById<Toolbar>(R.id.balanceToolbar).menu.findItem(R.id.filter_item).actionView!!.performClick()
        settle()
        controller.get().findViewById<View>(R.id.filter_type_outcome).performClick()
        val state = Bundle().also { controller.pause().stop().saveInstanceState(it) }
        // The process ends: what the app queued in memory is gone, only the saved state (as a parcel) is left.
        controller.destroy()
        DalreTra.getEventBus().removeAllStickyEvents()
        val parcel = Parcel.obtain().apply { state.writeToParcel(this, 0); setDataPosition(0) }
        val restored = Robolectric.buildActivity(MainActivity::class.java).setup(Bundle.CREATOR.createFromParcel(parcel)).get()
        settle()

        val filter = restored.supportFragmentManager.fragments.filterIsInstance<FilterFragment>().single()
        assertTrue(filter.requireView().findViewById<View>(R.id.filter_type_outcome).isSelected)
    }

    /** A paying user with the expense "Bakery" and the income "Salary" on the cash account. */
    private fun paidUserWithAnExpenseAndAnIncome() {
        SessionCache.getCurrentUser()!!.apply { paidTill = System.currentTimeMillis() / 1000 + 30 * 86400 }.saveImmediately()
        for ((payee, sum) in listOf("Bakery" to -150, "Salary" to 9000)) Transaction().apply {
            outcome = BigDecimal(maxOf(-sum, 0)); income = BigDecimal(maxOf(sum, 0))
            outcomeAccount = "cash"; incomeAccount = "cash"; this.payee = payee; date = Date()
        }.saveImmediately()
    }

    /** A finger held on the view, long enough for a long press, then lifted. */
    private fun pressAndHold(view: View) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        settle()
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1f, 1f, 0))
        settle()
    }

    /** A finger's tap on the middle of the view, where the window shows it. */
    private fun tap(view: View) {
        val at = IntArray(2).also(view::getLocationInWindow)
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP))
            view.rootView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0] + view.width / 2f, at[1] + view.height / 2f, 0))
        settle()
    }

    /** The main host's timeline tab and the filter screen its filter button opens. */
    private fun openFilter(): Pair<TimelineFragment, FilterFragment> {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.action_timeline
        settle()
        val timeline = activity.supportFragmentManager.fragments.filterIsInstance<TimelineFragment>().single()
        timeline.requireView().findViewById<Toolbar>(R.id.balanceToolbar).menu.findItem(R.id.filter_item).actionView!!.performClick()
        settle()
        return timeline to activity.supportFragmentManager.fragments.filterIsInstance<FilterFragment>().single()
    }
}
