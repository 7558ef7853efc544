package ru.dalretra.android.fragments

import android.view.View
import android.view.ViewGroup
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import java.math.BigDecimal
import java.util.Date
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import ru.dalretra.android.R
import ru.dalretra.android.SignedIn
import ru.dalretra.android.activities.MainActivity
import ru.dalretra.android.activities.signIn
import ru.dalretra.android.presentation.view.tagreport.TagReportActivity
import ru.dalretra.android.tableobjects.Transaction

/** The dashboard tab shows its widget cards for a user with an expense; its report card opens the report. */
@RunWith(RobolectricTestRunner::class)
class DashboardFragmentTest {
    @Test
    fun showsItsCards() {
        signIn()
        Transaction().apply {
            outcome = BigDecimal("150"); income = BigDecimal.ZERO
            outcomeAccount = "cash"; incomeAccount = "cash"; payee = "Coffee"; date = Date()
        }.saveImmediately()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.action_dashboard
        ShadowLooper.idleMainLooper()
        val dashboard = activity.supportFragmentManager.fragments.first { it is DashboardFragment }
        val list = dashboard.requireView().findViewById<RecyclerView>(R.id.recycler_view)
        list.measure(0, 0); list.layout(0, 0, 1080, 10000)
        val cards = (0 until list.childCount).map { list.getChildAt(it) }.filterIsInstance<CardView>()
        assertTrue(cards.isNotEmpty())
        cards.forEach { assertTrue((it.findViewById<ViewGroup>(R.id.widget_frame)).childCount > 0) }

        // The over-expenditure card opens the category report.
        val overExpenditure = cards.firstNotNullOf { it.findViewById<View>(R.id.tag_container) }
        assertTrue(SignedIn.waitFor { overExpenditure.hasOnClickListeners() })
        overExpenditure.performClick()
        assertEquals(TagReportActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }
}
