package ru.dalretra.android.presentation.view.prediction

import android.widget.EditText
import android.widget.TextView
import java.time.LocalDate
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import ru.dalretra.android.activities.WidgetSettingsActivity
import ru.dalretra.android.presentation.view.settle
import ru.dalretra.android.R
import ru.dalretra.android.presentation.view.signInWithAFoodBudget
import ru.dalretra.android.tableobjects.ObjectTable
import ru.dalretra.android.tableobjects.Tag
import ru.dalretra.android.tableobjects.Transaction

/** The free-money screen as the main host opens it from its push. */
@RunWith(RobolectricTestRunner::class)
class FreeMoneyActivityTest {
    @Before
    fun data() = signInWithAFoodBudget()

    @Test
    fun theScreenShowsTheMoneyFreeUntilTheNextIncome() {
        val intent = FreeMoneyActivity.createIntent(RuntimeEnvironment.getApplication(), FreeMoneyActivity.Action.DETAIL_PUSH)
        val activity = Robolectric.buildActivity(FreeMoneyActivity::class.java, intent).setup().get()
        settle()

        // The card's 1000, with nothing planned before the next pay day.
        assertEquals("₽1,000", activity.findViewById<TextView>(R.id.tvFreeSum).text.toString())
    }

    @Test
    fun everyCategoryOfTheVariablePaymentsIsNamed() {
        // Yesterday's food and rent, which no regular payment explains, become two variable sums.
        val yesterday = LocalDate.now().minusDays(1)
        ObjectTable.importFromJson(Tag::class.java, JSONObject("""{"id":"rent","title":"Rent","user":1,"showOutcome":true}"""))
        listOf("food" to 200, "rent" to 500).forEachIndexed { i, (tag, sum) ->
            ObjectTable.importFromJson(Transaction::class.java, JSONObject("""{"id":"6f9619ff-8b86-d011-b42d-00c04fc964f$i","user":1,"date":"$yesterday","created":1,"changed":1,"income":0,"incomeAccount":"card","outcome":$sum,"outcomeAccount":"card","tag":["$tag"]}"""))
        }
        val intent = FreeMoneyActivity.createIntent(RuntimeEnvironment.getApplication(), FreeMoneyActivity.Action.DETAIL_PUSH)
        val activity = Robolectric.buildActivity(FreeMoneyActivity::class.java, intent).setup().get()
        settle()

        val text = activity.findViewById<TextView>(R.id.tvVariablePrediction).text.toString()
        assertTrue(text, "Food" in text && "Rent" in text)
    }

    @Test
    fun theSettingsShowTheKeptAsideSumBackAsItWasSaved() {
        val intent = FreeMoneyActivity.createIntent(RuntimeEnvironment.getApplication(), FreeMoneyActivity.Action.DETAIL_PUSH)
        val activity = Robolectric.buildActivity(FreeMoneyActivity::class.java, intent).setup().get()
        settle()
        fun settings(): WidgetSettingsActivity {
            shadowOf(activity).clickMenuItem(R.id.itemSettings)
            return Robolectric.buildActivity(WidgetSettingsActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get().also { settle() }
        }
        val first = settings()
        first.findViewById<EditText>(R.id.etLimit).setText("6180.45")
        shadowOf(first).clickMenuItem(R.id.save_item)
        settle()

        assertEquals("6180.45", settings().findViewById<EditText>(R.id.etLimit).text.toString())
    }
}
