/*
 * Sets the balance of each cash account in the session cache with a nonzero balance to zero and
 * moves the negated amount into startBalance. All changed accounts share one ObjectTable context
 * and are saved together at the end.
 */
package ru.dalretra.android.domain.interactor.wizardsetup

import java.math.BigDecimal
import kotlinx.coroutines.CoroutineScope
import ru.dalretra.android.support.SessionCache
import ru.dalretra.android.tableobjects.ObjectTable

internal class WizardSetupInteractorAdjustCashBalanceClosure2 : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val cashAccounts = SessionCache.getAccounts().values.filter { it.type == "cash" }

        val context = ObjectTable.Context()
        cashAccounts.forEach {
            // compareTo is used instead of equals so that 0.00 and 0 both count as zero, because
            // BigDecimal equals also compares scale.
            if (it.balance.compareTo(BigDecimal.ZERO) != 0) {
                // For example, a balance of 150 becomes startBalance -150 and balance 0.
                it.startBalance = it.balance.negate()
                it.balance = BigDecimal.ZERO
                it.attachContext(context)
            }
        }
        context.saveAll()
    }
}
