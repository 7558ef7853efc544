package ru.dalretra.mobile.domain.plugin

import ru.dalretra.mobile.data.dto.SuggestContract
import ru.dalretra.mobile.data.plugin.PluginMerchant
import ru.dalretra.mobile.domain.model.entity.Account
import ru.dalretra.mobile.domain.model.entity.MoneyObject
import ru.dalretra.mobile.platform.Decimal
import ru.dalretra.mobile.platform.Json

/**
 * Сериализовать мерчанта в строку
 *
 * @param merchant Данные о мерчанте
 * @return Строка с сериализованными данными или null, если мерчанта нет
 */
internal fun serializeMerchant(merchant: PluginMerchant?, comment: String?): String? {
    // Returns null whenever merchant is null, even if comment is set.
    return encodeMerchant(merchant, comment)
}

/**
 * Добавить дельту к текущей сумме счета в карте
 *
 * @param account Счет для обновления
 * @param delta Сумма изменения
 */
internal fun MutableMap<Account, Decimal>.addDelta(account: Account, delta: Decimal) {
    // An account absent from the map starts from zero, so the first delta becomes its value.
    val current = this[account] ?: Decimal.zero
    this[account] = current.add(delta)
}

/**
 * Закодировать мерчанта в строку
 */
private fun encodeMerchant(merchant: PluginMerchant?, comment: String?): String? {
    // No merchant means no JSON at all, so the comment alone is never serialized.
    if (merchant == null) return null
    return Json.encode(
        SuggestContract.Merchant.serializer(),
        SuggestContract.Merchant.fromPluginMerchant(merchant, comment.orEmpty()),
    )
}

/**
 * A record is a transfer when its type says so: both sides carry money or two different accounts
 * are involved, and neither is a debt account.
 */
internal fun isTransfer(operation: MoneyObject): Boolean = operation.type == MoneyObject.Type.TRANSFER
