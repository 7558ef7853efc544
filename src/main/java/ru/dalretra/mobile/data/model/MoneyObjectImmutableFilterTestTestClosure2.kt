/*
 * Predicate that accepts a payee whose normalized form occurs inside the held string.
 */
package ru.dalretra.mobile.data.model

import ru.dalretra.mobile.platform.TextNormalizer

internal class MoneyObjectImmutableFilterTestTestClosure2(private val comparablePayeeStr: String) :
    (String) -> Boolean {
    override fun invoke(payee: String): Boolean {
        // Only the argument is normalized; the held string is searched as given.
        return comparablePayeeStr.contains(TextNormalizer.normalize(payee))
    }
}
