package ru.dalretra.android.presentation.view

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import java.time.LocalDate
import org.json.JSONObject
import android.os.Looper
import java.time.Duration
import org.robolectric.Shadows.shadowOf
import ru.dalretra.android.activities.signIn
import ru.dalretra.android.layOut
import ru.dalretra.android.tableobjects.Account
import ru.dalretra.android.tableobjects.Budget
import ru.dalretra.android.tableobjects.ObjectTable
import ru.dalretra.android.tableobjects.Tag
import ru.dalretra.android.tableobjects.Transaction

/**
 * The signed-in user of signIn() with a card holding 1000 and a food category planned at 1000 this
 * month with 300 spent on it today, stored as a sync stores what the server sends.
 */
fun signInWithAFoodBudget() {
    signIn()
    val today = LocalDate.now()
    fun put(table: Class<out ObjectTable>, json: String) = ObjectTable.importFromJson(table, JSONObject(json))
    put(Account::class.java, """{"id":"card","title":"Card","type":"ccard","user":1,"instrument":${ru.dalretra.android.SignedIn.ROUBLE},"balance":1000,"startBalance":0,"creditLimit":0,"inBalance":true,"balanceCorrectionType":"request"}""")
    put(Tag::class.java, """{"id":"food","title":"Food","user":1,"showOutcome":true,"budgetOutcome":true}""")
    put(Budget::class.java, """{"user":1,"tag":"food","date":"${today.withDayOfMonth(1)}","outcome":1000,"outcomeLock":true,"income":0,"incomeLock":false}""")
    put(Transaction::class.java, """{"id":"6f9619ff-8b86-d011-b42d-00c04fc964ff","user":1,"date":"$today","created":1,"changed":1,"income":0,"incomeAccount":"card","outcome":300,"outcomeAccount":"card","tag":["food"]}""")
}

/** Lets the screen's background work, main-thread posts and frames run for a while. */
fun settle() = repeat(30) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); Thread.sleep(30) }

/** The texts the activity shows, in its views and in its Compose content. */
fun Activity.shownTexts() = window.decorView.shownTexts()

/** The texts this view and its children show, Compose content included. */
fun View.shownTexts(): List<String> {
    val texts = mutableListOf<String>()
    fun semantics(node: SemanticsNode) {
        node.config.getOrElseNullable(SemanticsProperties.Text) { null }?.forEach { texts += it.text }
        node.children.forEach(::semantics)
    }
    fun walk(view: View) {
        if (view is TextView && view.isShown && view.text.isNotEmpty()) texts += view.text.toString()
        if (view is ViewRootForTest) semantics(view.apply { layOut() }.semanticsOwner.unmergedRootSemanticsNode)
        if (view is ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i))
    }
    walk(this)
    return texts
}
