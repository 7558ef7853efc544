/*
 * Predicate that accepts a payee whose normalized form equals the held string.
 */
package ru.dalretra.mobile.data.model

import ru.dalretra.mobile.platform.TextNormalizer

internal class MoneyObjectFilterTestTestClosure(private val comparablePayeeStr: String) : (String) -> Boolean {
    override fun invoke(payee: String): Boolean {
        // Only the argument is normalized; the held string is compared as given.
        return comparablePayeeStr == TextNormalizer.normalize(payee)
    }
}
