package ru.dalretra.android.fragments

import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import java.math.BigDecimal
import java.util.Date
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import ru.dalretra.android.R
import ru.dalretra.android.activities.MainActivity
import ru.dalretra.android.activities.signIn
import ru.dalretra.android.screens.allTexts
import ru.dalretra.android.tableobjects.Transaction

/** The main host's timeline tab lists the operations the signed-in user has saved. */
@RunWith(RobolectricTestRunner::class)
class TimelineFragmentTest {
    @Before
    fun signedIn() = signIn()

    @Test
    fun aSavedExpenseShowsOnTheTimeline() {
        Transaction().apply {
            outcome = BigDecimal("150"); income = BigDecimal.ZERO
            outcomeAccount = "cash"; incomeAccount = "cash"
            payee = "Bakery"; date = Date()
        }.saveImmediately()

        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.action_timeline
        var shown = emptyList<String>()
        for (attempt in 1..50) {
            ShadowLooper.idleMainLooper()
            val timeline = activity.supportFragmentManager.fragments.filterIsInstance<TimelineFragment>().firstOrNull()
            timeline?.view?.findViewById<RecyclerView>(R.id.recycler_view)?.let { shown = it.allTexts() }
            if ("Bakery" in shown) break
            Thread.sleep(100)
        }
        assertTrue(shown.toString(), "Bakery" in shown && shown.any { "150" in it })
    }
}
