package ru.dalretra.android.presentation.view.pendingbalancediffinfo

import android.app.Activity
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import ru.dalretra.android.R
import ru.dalretra.android.activities.EditActivity
import ru.dalretra.android.presentation.view.settle
import ru.dalretra.android.presentation.view.signInWithAFoodBudget
import ru.dalretra.android.tableobjects.Account
import ru.dalretra.android.tableobjects.ObjectTable

/** The balance correction type chosen from the account editor is saved with the account. */
@RunWith(RobolectricTestRunner::class)
class BalanceCorrectionSettingsActivityTest {
    @Before
    fun data() = signInWithAFoodBudget()

    @Test
    fun theCorrectionTypeChosenInTheEditorIsSaved() {
        val app = RuntimeEnvironment.getApplication()
        fun card() = ObjectTable.fetchFirst(Account::class.java, "id = ?", arrayOf("card")) as Account
        // The account details' settings item opens the editor on the card (its correction type "request").
        val editor = Robolectric.buildActivity(EditActivity::class.java, EditActivity.createIntentForTable(app, card(), Account::class.java)).setup().get()
        settle()
        editor.findViewById<View>(R.id.balanceCorrectionTypeView).performClick()
        val started = shadowOf(editor).nextStartedActivityForResult
        val settings = Robolectric.buildActivity(BalanceCorrectionSettingsActivity::class.java, started.intent).setup().get()
        settle()
        settings.findViewById<RecyclerView>(R.id.listBalanceCorrectionOptions).findViewHolderForAdapterPosition(3)!!.itemView.performClick() // "Disabled"
        assertEquals(Activity.RESULT_OK, shadowOf(settings).resultCode)
        shadowOf(editor).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(settings).resultIntent)
        shadowOf(editor).clickMenuItem(R.id.save_item)
        settle()

        assertEquals("disabled", card().balanceCorrectionType)
        assertEquals("Card", card().title)
    }
}
