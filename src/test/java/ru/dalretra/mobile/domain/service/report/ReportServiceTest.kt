package ru.dalretra.mobile.domain.service.report

import org.junit.Assert.assertEquals
import org.junit.Test
import ru.dalretra.mobile.domain.period.MonthPeriod
import ru.dalretra.mobile.domain.service.Book
import ru.dalretra.mobile.domain.service.Book.Companion.day
import ru.dalretra.mobile.platform.Decimal

class ReportServiceTest {
    @Test
    fun aMonthsExpensesAreSummedByCategoryLargestFirst() {
        val book = Book()
        val card = book.account("card", 1000)
        val food = book.tag("food")
        val car = book.tag("car")
        book.transaction("1", day(3, 2), card, card, 100, 0, food)
        book.transaction("2", day(3, 9), card, card, 30, 0, car)
        book.transaction("3", day(3, 20), card, card, 50, 0, food)
        book.transaction("4", day(4, 1), card, card, 70, 0, car)
        book.transaction("5", day(3, 5), card, card, 0, 500, null)

        val report = ReportService(book.context, ReportFilter(MonthPeriod(2025, 3), ReportFilter.Type.OUTCOME))
            .getReportNodes(listOf(MonthPeriod(2025, 3))).single()

        assertEquals(Decimal(180), report.fact)
        assertEquals(
            listOf(ReportNode.Type.Tag("food") to Decimal(150), ReportNode.Type.Tag("car") to Decimal(30)),
            report.children.map { it.type to it.fact }
        )
    }
}
