package ru.dalretra.android.infrastructure.db

import android.database.sqlite.SQLiteDatabase
import java.math.BigDecimal
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import ru.dalretra.android.tableobjects.Account
import ru.dalretra.android.tableobjects.ObjectTable

/** The database an earlier version of the app left, brought to the current schema when the app opens it. */
@RunWith(RobolectricTestRunner::class)
class DatabaseHelperTest {
    @Test
    fun anAmountStoredInANumericColumnReadsBackExactlyAfterTheUpgrade() {
        DatabaseManager.close() // the database file goes too
        // Schema version 19 had NUMERIC amounts, which stored the balance as REAL.
        SQLiteDatabase.openOrCreateDatabase(RuntimeEnvironment.getApplication().getDatabasePath("dalretraDB"), null).use { db ->
            DatabaseMigrations.STATEMENTS.take(19).forEach(db::execSQL)
            db.execSQL("INSERT INTO account (id, title, balance) VALUES (?, ?, ?)", arrayOf("jar", "Savings Jar", "123456.78"))
            db.version = 19
        }
        DatabaseManager.open()

        val account = ObjectTable.fetchFirst(Account::class.java, "id = ?", arrayOf("jar")) as Account
        assertEquals(BigDecimal("123456.78"), account.balance)
    }
}
