package ru.dalretra.android.screens

import android.widget.ListView
import app.session.SessionStorage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import ru.dalretra.android.R
import ru.dalretra.android.activities.EditActivity
import ru.dalretra.android.activities.EditTagActivity
import ru.dalretra.android.presentation.view.CatalogActivity
import ru.dalretra.android.tableobjects.Merchant
import ru.dalretra.android.tableobjects.ObjectTable
import ru.dalretra.android.tableobjects.Tag
import ru.dalretra.android.widget.EditText
import ru.dalretra.mobile.domain.model.Model

/** Categories and merchants as the More menu's catalog opens them: a category is saved, a merchant renamed. */
@RunWith(RobolectricTestRunner::class)
class CatalogScreenTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun signIn() = SignedIn.setUp()

    @Test
    fun aNewCategoryIsSaved() {
        val catalog = Robolectric.buildActivity(CatalogActivity::class.java, CatalogActivity.createIntent(app, Model.TAG)).setup().get()
        SignedIn.idle()
        shadowOf(catalog).clickMenuItem(R.id.plus_item)
        val editorIntent = shadowOf(catalog).nextStartedActivity
        assertEquals(EditTagActivity::class.java.name, editorIntent.component!!.className)
        val editor = Robolectric.buildActivity(EditTagActivity::class.java, editorIntent).setup().get()
        SignedIn.idle()
        editor.findViewById<EditText>(R.id.text_label).setText("Travel")
        shadowOf(editor).clickMenuItem(R.id.save_item)
        SignedIn.idle()

        assertTrue("Travel" in ObjectTable.fetchList(Tag::class.java, null, null).map { (it as Tag).title })
    }

    @Test
    fun aMerchantIsListedRenamedAndAddedToTheShownList() {
        Merchant().apply { id = "m1"; user = 1L; title = "Coffee shop" }.saveImmediately()
        SessionStorage.setLastServerTimestamp(1L) // synced once: saves are announced from then on
        val catalog = Robolectric.buildActivity(CatalogActivity::class.java, CatalogActivity.createIntent(app, Model.MERCHANT)).setup().get()
        SignedIn.idle()
        val list = catalog.findViewById<ListView>(R.id.list_view)
        fun titles() = (0 until list.adapter.count).map { (list.adapter.getItem(it) as Merchant).title }
        fun save(title: String) {
            val editor = Robolectric.buildActivity(EditActivity::class.java, shadowOf(catalog).nextStartedActivity).setup().get()
            SignedIn.idle()
            editor.findViewById<EditText>(R.id.text_label).setText(title)
            shadowOf(editor).clickMenuItem(R.id.save_item)
            SignedIn.idle()
        }
        assertEquals(listOf("Coffee shop"), titles())
        shadowOf(list).performItemClick(0)
        save("Coffee house")
        assertEquals("Coffee house", Merchant("m1").title)

        // The open list follows what its editor saves, without being opened again.
        shadowOf(catalog).clickMenuItem(R.id.plus_item)
        save("Copper Kettle Tea")
        assertTrue(ru.dalretra.android.SignedIn.waitFor { titles().sorted() == listOf("Coffee house", "Copper Kettle Tea") })
    }
}
