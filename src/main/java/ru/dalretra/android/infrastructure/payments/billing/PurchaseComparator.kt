/*
 * Orders purchases by purchaseTime in ascending order, so equal times compare as equal.
 */
package ru.dalretra.android.infrastructure.payments.billing

import ru.dalretra.android.infrastructure.payments.billing.Purchase as Purchase2

class PurchaseComparator : Comparator<Purchase2> {
    override fun compare(o1: Purchase2, o2: Purchase2) =
        compareValues(o1.purchaseTime, o2.purchaseTime)
}
