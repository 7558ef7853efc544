package ru.dalretra.android.tableobjects

import java.math.BigDecimal
import java.util.Date
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.dalretra.android.screens.SignedIn
import ru.dalretra.android.support.SessionCache

/** The balance rules the editor, the details screen and the correction rest on. */
@RunWith(RobolectricTestRunner::class)
class BalanceRulesTest {
    @Before
    fun signIn() {
        SignedIn.setUp()
        SignedIn.account("card", "Card", BigDecimal.ZERO)
        SessionCache.initialize()
    }

    private fun op(income: Int, incomeAccount: String, outcome: Int, outcomeAccount: String) = Transaction().apply {
        id = java.util.UUID.randomUUID().toString(); user = 1L; date = Date()
        this.income = BigDecimal(income); this.incomeAccount = incomeAccount
        this.outcome = BigDecimal(outcome); this.outcomeAccount = outcomeAccount
    }

    private fun balance(id: String) = SessionCache.getAccountById(id).balance.toInt()

    @Test
    fun expenseIncomeAndTransferMoveTheirAccountsAndNegateUndoesThem() {
        Account.updateBalances(op(0, "cash", 30, "cash"), false, false)
        assertEquals(70, balance("cash"))
        Account.updateBalances(op(10, "cash", 0, "cash"), false, false)
        assertEquals(80, balance("cash"))
        val transfer = op(20, "card", 20, "cash")
        Account.updateBalances(transfer, false, false)
        assertEquals(60 to 20, balance("cash") to balance("card"))
        Account.updateBalances(transfer, true, false)
        assertEquals(80 to 0, balance("cash") to balance("card"))
    }

    @Test
    fun aCorrectionTakesTheSideOfItsSignAndIgnoresLessThanACent() {
        val up = Transaction.createCorrection("cash", null, BigDecimal(5))
        assertEquals(listOf(5, 0), listOf(up.income.toInt(), up.outcome.toInt()))
        val down = Transaction.createCorrection("cash", null, BigDecimal(-250))
        assertEquals(listOf(0, 250, "cash", "cash"), listOf(down.income.toInt(), down.outcome.toInt(), down.incomeAccount, down.outcomeAccount))
        assertNull(Transaction.createCorrection("cash", null, BigDecimal("0.001")))
    }
}
