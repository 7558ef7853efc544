package ru.dalretra.mobile.domain.interactor.moneyflow

import ru.dalretra.mobile.platform.Decimal

// Adds the amount to the value stored under the key, starting from zero
fun <T : Any> HashMap<T, Decimal>.addAmount(key: T, amount: Decimal) {
    this.accumulate(key, amount)
}

private fun <T : Any> HashMap<T, Decimal>.accumulate(key: T, value: Decimal) {
    // A missing key counts as zero, so the first amount for a key is stored as it is.
    this[key] = (this[key] ?: Decimal.zero) + value
}
