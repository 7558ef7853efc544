/*
 * Function object that maps a purchase to its original JSON text wherever a
 * purchase-to-CharSequence transform is expected.
 */
package ru.dalretra.android.infrastructure.payments.billing

import ru.dalretra.android.infrastructure.payments.billing.Purchase as Purchase2

internal object PurchaseJsonMapper : (Purchase2) -> CharSequence {
    fun toJsonPart(it: Purchase2): CharSequence = it.originalJson

    override fun invoke(it: Purchase2): CharSequence {
        return toJsonPart(it)
    }
}
