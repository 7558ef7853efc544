package ru.dalretra.android.viper.modules.receipt

import android.widget.ListView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import java.math.BigDecimal
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import ru.dalretra.android.R
import ru.dalretra.android.SignedIn
import ru.dalretra.android.support.SessionCache
import ru.dalretra.android.tableobjects.Tag

/** The receipt of a scanned expense as the editor opens it: its lines, read by the server, split into categories. */
@RunWith(RobolectricTestRunner::class)
class ReceiptActivityTest {
    companion object {
        @BeforeClass @JvmStatic
        fun hosts() {
            SignedIn.server
        }
    }

    @Test
    fun theLinesOfAReceiptSplitIntoCategories() {
        val user = SignedIn.user(withServer = true)
        listOf("Food", "Drinks").forEach { title ->
            Tag().apply { id = title.lowercase(); this.title = title; showOutcome = true; this.user = user }.saveImmediately()
        }
        SessionCache.initialize()
        val code = "t=20240301T0915&s=150.00&fn=9280440300046942&i=4242&fp=2222&n=1"
        SignedIn.server.receiptLines(code, listOf(
            mapOf("name" to "Bread", "price" to BigDecimal("100.00"), "quantity" to BigDecimal.ONE, "sum" to BigDecimal("100.00")),
            mapOf("name" to "Juice", "price" to BigDecimal("50.00"), "quantity" to BigDecimal.ONE, "sum" to BigDecimal("50.00"))))
        var saved: List<ReceiptVO>? = null
        val route = ReceiptRoute(code, null, true, null, null) { _, categories -> saved = categories }
        val screen = Robolectric.buildActivity(ReceiptActivity::class.java, route.toIntent(SignedIn.app)).setup().get()
        val lines = screen.findViewById<RecyclerView>(R.id.recycler_view)
        val actions = screen.findViewById<Toolbar>(R.id.toolbar_extra)
        assertTrue(SignedIn.waitFor { lines.adapter!!.itemCount == 4 })

        // Chooses a line, then a category for it, as the user taps them.
        fun split(line: Int, category: String) {
            ShadowLooper.idleMainLooper()
            lines.findViewHolderForAdapterPosition(line)!!.itemView.performClick()
            actions.menu.performIdentifierAction(R.id.choose_tag_item, 0)
            ShadowLooper.idleMainLooper()
            val categories = screen.findViewById<ListView>(R.id.list_view)
            val at = (0 until categories.adapter.count).first { (categories.adapter.getItem(it) as? Tag)?.title == category }
            categories.performItemClick(categories, at, 0)
            ShadowLooper.idleMainLooper()
        }
        split(1, "Food")
        // Now: total, the rest without a category, Food, Juice.
        split(3, "Drinks")
        actions.menu.performIdentifierAction(R.id.split_item, 0)

        assertEquals(listOf("Food" to 100, "Drinks" to 50), saved!!.map { it.title to it.sum.toInt() })
        assertTrue(screen.isFinishing)
    }
}
