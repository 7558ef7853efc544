package classification

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import ru.dalretra.mobile.domain.model.entity.Account
import ru.dalretra.mobile.platform.Decimal
import ru.dalretra.mobile.platform.PlatformDate

class DuplicateTransactionModelTest {
    private val day = 86_400_000L
    private var seen: FloatArray? = null
    private val model = DuplicateTransactionModel(object : ru.dalretra.mobile.domain.ml.BinaryClassificationModel.Interpreter {
        override fun interpret(input: FloatArray): Float? { seen = input; return 0.9f }
    })

    private fun expense(daysAgo: Int, amount: String, payee: String?) = DuplicateTransactionModel.Transaction(
        PlatformDate(1_700_000_000_000L - daysAgo * day), Decimal(amount), Decimal(amount), "acc", "RUB", Account.Type.CARD,
        Decimal(0), Decimal(0), "acc", "RUB", Account.Type.CARD, payee, null, 5411, null,
    )

    @Test
    fun closeExpensesAreScoredOnEveryFeature() {
        assertTrue(model.predict(expense(0, "100", "Coffee Shop") to expense(2, "120", "coffee bar"))!!)
        assertEquals(40, seen!!.size)
    }

    @Test
    fun pairsOutsideTheDateOrAmountWindowAreNoDuplicates() {
        assertNull(model.toFeatureVector(expense(0, "100", null) to expense(9, "100", null)))
        assertFalse(model.predict(expense(0, "100", null) to expense(1, "300", null))!!)
        assertNull(seen)
    }
}
