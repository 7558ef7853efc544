package ru.dalretra.android.presentation.view.plan

import android.app.Activity
import android.content.Intent
import app.session.SessionStorage
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import java.math.BigDecimal
import java.util.Date
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import ru.dalretra.android.ComposeScreen
import ru.dalretra.android.R
import ru.dalretra.android.SignedIn
import ru.dalretra.android.activities.MainActivity
import ru.dalretra.android.composeNodes
import ru.dalretra.android.presentation.view.plan.category.PlanCategoryDetailFragment
import ru.dalretra.android.text
import ru.dalretra.android.presentation.view.plan.expiredremindermarkerlist.ExpiredReminderMarkerListActivity
import ru.dalretra.android.presentation.view.plan.summary.PlanSummaryFragment
import ru.dalretra.android.presentation.view.settle
import ru.dalretra.android.presentation.view.shownTexts
import ru.dalretra.android.presentation.view.signInWithAFoodBudget
import ru.dalretra.android.tableobjects.Budget
import ru.dalretra.android.tableobjects.MoneyObject
import ru.dalretra.android.tableobjects.ObjectTable
import ru.dalretra.android.tableobjects.Reminder
import ru.dalretra.android.tableobjects.ReminderMarker
import ru.dalretra.mobile.domain.period.MonthPeriod
import ru.dalretra.mobile.domain.service.budget.BudgetRow
import ru.dalretra.mobile.platform.PlatformDate

/** The plans tab of the main host: the month's plan against what was spent. */
@RunWith(RobolectricTestRunner::class)
class PlanSummaryTabTest {
    @Before
    fun data() = signInWithAFoodBudget()

    @Test
    fun thePlansTabShowsTheCategoryPlannedAgainstSpent() {
        val activity = plansTab()
        val summary = activity.supportFragmentManager.fragments.filterIsInstance<PlanSummaryFragment>().single().requireView()
        val texts = summary.shownTexts()
        // The month's expenses: 300 spent of the 1000 planned, 700 left.
        assertEquals(texts.toString(), "₽300", texts[texts.indexOf("Actual total") + 1])
        assertEquals(texts.toString(), "₽700", texts[texts.indexOf("Left in the plan") + 1])
    }

    @Test
    fun theCategoryScreenHeadsItsTransactions() {
        val details = foodScreen()
        // The list of the month's operations: its heading beside the 300 spent.
        val texts = details.supportFragmentManager.fragments.filterIsInstance<PlanCategoryDetailFragment>().single().requireView().shownTexts()
        assertEquals(texts.toString(), "₽300", texts[texts.indexOf(details.getString(R.string.planCategoryDetails_factOperationsTitle)) + 1])
    }

    private fun plansTab(): MainActivity {
        val activity = Robolectric.buildActivity(MainActivity::class.java, Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java)).setup().get()
        activity.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.action_plans
        settle()
        return activity
    }

    @Test
    fun theCalendarsMissedPaymentsOpenTheirList() {
        val lastMonth = Date(System.currentTimeMillis() - 40 * 86_400_000L)
        fun <T : MoneyObject> T.gymFee(id: String) = apply {
            this.id = id; user = 1L; payee = "Gym"; date = lastMonth; income = BigDecimal.ZERO; outcome = BigDecimal(25)
            incomeAccount = "card"; outcomeAccount = "card"
        }
        Reminder().gymFee("r1").apply { step = 0L; points = setOf(0L) }.saveImmediately()
        ReminderMarker().gymFee("rm1").apply { reminder = "r1"; state = "planned" }.saveImmediately()
        val tab = plansTab()
        PlanActivity.startCalendar(tab) // the calendar button of the plans tab
        val calendar = Robolectric.buildActivity(PlanActivity::class.java, shadowOf(tab).nextStartedActivity).setup().get()
        settle()
        val missed = calendar.getString(R.string.planCalendar_previouslyMissedPayments, "")
        assertTrue(calendar.shownTexts().toString(), calendar.shownTexts().any { it.startsWith(missed) })
        ComposeScreen(calendar.window.decorView).click(missed)

        val list = Robolectric.buildActivity(ExpiredReminderMarkerListActivity::class.java, shadowOf(calendar).nextStartedActivity).setup().get()
        settle()
        assertTrue(list.shownTexts().toString(), "Gym" in list.shownTexts())
    }

    /** Types a plan into the category editor's sum field and saves it. */
    private fun typePlanAndSave(editor: Activity, sum: String) {
        val field = editor.composeNodes().first { it.config.getOrNull(SemanticsActions.SetText) != null }
        field.config[SemanticsActions.SetText].action!!(AnnotatedString(sum))
        settle()
        ComposeScreen(editor.window.decorView).click(editor.getString(R.string.save))
        settle()
    }

    @Test
    fun aPlanTypedInTheCategoryEditorIsSaved() {
        val tab = plansTab()
        // The edit of the food row, as the category's details open it.
        PlanActivity.startEditBudgetRow(tab, MonthPeriod(PlatformDate()), BudgetRow.RowId(BudgetRow.Type.Tag("food"), false), false)
        val editor = Robolectric.buildActivity(PlanActivity::class.java, shadowOf(tab).nextStartedActivity).setup().get()
        settle()
        // The month's spending under the plan, a space between its caption and sum.
        assertTrue(editor.shownTexts().toString(), editor.shownTexts().any { it.endsWith(" you spent ₽300") })
        typePlanAndSave(editor, "1500")

        val budget = ObjectTable.fetchList(Budget::class.java, "tag = ?", arrayOf("food")).single() as Budget
        assertEquals(0, BigDecimal(1500).compareTo(budget.outcome))
    }

    /** Opens the food category's screen from the plans tab and taps its toolbar's Edit. */
    private fun SemanticsNode.tap() = generateSequence(this) { it.parent }.first { it.config.getOrNull(SemanticsActions.OnClick) != null }
        .config[SemanticsActions.OnClick].action!!()

    private fun foodScreen(): PlanActivity {
        val tab = plansTab()
        // The outcomes section opens its categories, the food row its screen.
        tab.composeNodes().last { it.text == tab.getString(R.string.planSummary_outcomesTitle) }.tap()
        settle()
        ComposeScreen(tab.supportFragmentManager.fragments.filterIsInstance<PlanSummaryFragment>().single().requireView()).click("Food")
        return Robolectric.buildActivity(PlanActivity::class.java, shadowOf(tab).nextStartedActivity).setup().get().also { settle() }
    }

    private fun editFoodFromItsScreen(): PlanActivity {
        val details = foodScreen()
        val edit = details.getString(R.string.common_edit)
        details.composeNodes().first { edit in it.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty() }.tap()
        settle()
        return details
    }

    @Test
    fun theCategoryScreenShowsThePlanSavedInItsEditor() {
        SessionStorage.setLastServerTimestamp(1L) // synced once: saves are announced from then on
        val details = editFoodFromItsScreen()
        typePlanAndSave(details, "1480.75")

        // Back on the category's screen, its header reads the new plan and what is left of it after the 300 spent.
        fun header() = details.supportFragmentManager.fragments.filterIsInstance<PlanCategoryDetailFragment>().single().requireView().shownTexts()
        SignedIn.waitFor { "₽1,480.75" in header() }
        assertTrue(header().toString(), "₽1,480.75" in header() && "₽1,180.75" in header())
    }

    @Test
    fun editOnTheCategoryScreenKeepsThePlanSavedUnchanged() {
        val details = editFoodFromItsScreen()
        // The editor opens with the stored plan of 1000, not lowered to the 300 spent.
        val field = details.composeNodes().first { it.config.getOrNull(SemanticsActions.SetText) != null }
        assertEquals("₽1,000", field.config.getOrNull(SemanticsProperties.EditableText)?.text)
        ComposeScreen(details.window.decorView).click(details.getString(R.string.save))
        settle()

        val budget = ObjectTable.fetchList(Budget::class.java, "tag = ?", arrayOf("food")).single() as Budget
        assertEquals(0, BigDecimal(1000).compareTo(budget.outcome))
    }
}
