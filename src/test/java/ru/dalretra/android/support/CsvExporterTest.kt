package ru.dalretra.android.support

import java.io.File
import java.io.FileOutputStream
import java.math.BigDecimal
import java.util.Date
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.dalretra.android.activities.signIn
import ru.dalretra.android.tableobjects.Tag
import ru.dalretra.android.tableobjects.Transaction

/** The settings' CSV export (CsvExportFragment) writes the user's transactions through CsvExporter. */
@RunWith(RobolectricTestRunner::class)
class CsvExporterTest {
    @Test
    fun anExpenseIsWrittenWithItsCategoryAccountAndCurrency() {
        signIn()
        val tag = Tag().apply { title = "Food" }
        tag.saveImmediately()
        Transaction().apply {
            outcome = BigDecimal("150"); income = BigDecimal.ZERO
            outcomeAccount = "cash"; incomeAccount = "cash"
            payee = "Bread shop"; date = Date(); tags.add(tag.id)
        }.saveImmediately()
        SessionCache.initialize()

        val file = File.createTempFile("export", ".csv")
        val count = FileOutputStream(file).use { CsvExporter.exportTransactions(it, null) }

        val lines = file.readLines()
        assertEquals(count, lines.size - 1)
        assertEquals(
            "\uFEFFdate;categoryName;payee;comment;outcomeAccountName;outcome;outcomeCurrencyShortTitle;incomeAccountName;" +
                "income;incomeCurrencyShortTitle;createdDate;changedDate;qrCode", lines[0]
        )
        val row = lines.single { "\"Bread shop\"" in it }.split(";")
        assertEquals(listOf("\"Food\"", "\"Bread shop\"", "", "\"Cash\"", "\"150\"", "RUB", "\"Cash\"", "\"0\"", "RUB"), row.subList(1, 10))
    }
}
