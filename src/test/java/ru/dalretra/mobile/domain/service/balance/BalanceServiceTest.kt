package ru.dalretra.mobile.domain.service.balance

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import ru.dalretra.mobile.domain.model.AccountId
import ru.dalretra.mobile.domain.model.entity.Account
import ru.dalretra.mobile.domain.model.entity.MoneyOperation
import ru.dalretra.mobile.domain.model.entity.Transaction
import ru.dalretra.mobile.domain.service.Book
import ru.dalretra.mobile.domain.service.Book.Companion.day
import ru.dalretra.mobile.domain.service.correction.BalanceCorrectionService
import ru.dalretra.mobile.platform.Decimal
import ru.dalretra.mobile.presentation.LocalizedStrings

class BalanceServiceTest {
    private val book = Book()
    private val card = book.account("card", 500)
    private val cash = book.account("cash", 100)

    private fun balancesOn(month: Int, day: Int) =
        BalanceService(book.context, null, day(3, 31)).getBalances(day(month, day)).associate { (it.accountId as AccountId.IdAccountId).id to it.balance }

    @Test
    fun aTransferMovesItsSumFromOneAccountToTheOther() {
        book.transaction("t", day(3, 10), card, cash, 40, 40)

        assertEquals(mapOf("card" to Decimal(540), "cash" to Decimal(60)), balancesOn(3, 10))
        assertEquals(mapOf("card" to Decimal(500), "cash" to Decimal(100)), balancesOn(3, 11))
    }

    private val strings = object : LocalizedStrings {
        override fun getStringArray(key: String) = emptyArray<String>()
        override fun getQuantityString(key: String, i: Int, vararg format: Any?) = key
        override fun getString(key: String, vararg format: Any?) = key
    }

    @Test
    fun aCorrectionIsAnOperationOnTheAccountAndAnOppositeOneUndoesIt() {
        val service = BalanceCorrectionService(book.context, strings)
        card.balanceCorrectionType = Account.BalanceCorrectionType.CREATE_CORRECTION
        val correction = service.applyBalanceCorrection(card, Decimal(-25), day(3, 12), emptyList(), Transaction.Source.SMS, false)!!
        card.balance = Decimal(475)

        assertEquals(Decimal(25), correction.outcome)
        assertEquals(Decimal(500), balancesOn(3, 12)["card"])
        assertEquals(Decimal(475), balancesOn(3, 13)["card"])

        val undone = service.applyBalanceCorrection(card, Decimal(25), day(3, 14), emptyList(), Transaction.Source.SMS, false)
        assertEquals(correction, undone)
        assertEquals(MoneyOperation.State.DELETED, correction.state)
        card.balanceCorrectionType = Account.BalanceCorrectionType.UPDATE_BALANCE
        assertNull(service.applyBalanceCorrection(card, Decimal(10), day(3, 14), emptyList(), Transaction.Source.SMS, false))
        assertEquals(Decimal(510), card.startBalance)
    }
}
