/*
 * Turns plugin transaction ids into their stored form and builds temporary ids for a
 * TransactionContext. buildTempId assembles a key from both account states, the date and
 * merchantKey via buildTransactionKey, passes it through cryptoUtils.localize, and then adds the
 * plugin id and a "tmp" marker. toStoredId drops ids that begin with "tmp#" and adds the plugin id
 * and a "reg" marker to ids whose source is PLUGIN. The context's accountData and date are
 * lateinit and must be set before a key is built.
 */
package ru.dalretra.mobile.domain.plugin

import ru.dalretra.mobile.domain.model.entity.Account
import ru.dalretra.mobile.domain.model.entity.Transaction
import java.text.NumberFormat
import ru.dalretra.mobile.platform.DateBuilder
import ru.dalretra.mobile.platform.Decimal
import ru.dalretra.mobile.platform.Locale2 as Locale
import ru.dalretra.mobile.platform.Localizer
import ru.dalretra.mobile.platform.PlatformDate
import java.math.RoundingMode

/**
 * Only buildPrefixedId uses pluginId.
 */
internal class TransactionIdFactory(
    private val cryptoUtils: Localizer,
    private val pluginId: String,
) {
    /**
     * Преобразовать идентификатор транзакции: временные отбрасываются,
     * идентификаторы из плагина получают префикс
     */
    fun toStoredId(id: String?, source: Transaction.Source): String? = when {
        id == null -> null
        // An index of 0 means the id starts with the marker.
        id.indexOf("tmp#") == 0 -> null
        // For example, with pluginId "p1", the id "42" becomes "[p1][reg]-42".
        source == Transaction.Source.PLUGIN -> buildPrefixedId(id, temporary = false)
        else -> id
    }

    /**
     * Построить временный идентификатор транзакции
     *
     * @param data Данные контекста
     * @return Временный идентификатор
     */
    fun buildTempId(data: TransactionContext): String {
        val localizedKey = cryptoUtils.localize(buildTransactionKey(data))
        return buildPrefixedId(localizedKey, temporary = true)
    }

    fun buildTransactionKey(data: TransactionContext): String {
        val targetAccount = data.targetState.accountData
        // If no account is resolved, the type name and plugin id are used instead, such as
        // "ccard-7". A null type gives "null-7" through the string template.
        val targetId =
            targetAccount.account?.id ?: "${typeName(targetAccount.type)}-${targetAccount.id}"
        // The sum in amountData takes priority over the plain amount.
        val targetAmount = data.targetState.amountData?.sum
            ?: data.targetState.amount
        val targetAmountString =
            formatAmount(targetAmount)
        val targetInstrument = data.targetState.amountData?.instrument?.id
            ?: targetAccount.instrument.id
        val sourceAccount = data.sourceState.accountData
        val sourceId =
            sourceAccount.account?.id ?: "${typeName(sourceAccount.type)}-${sourceAccount.id}"
        val sourceAmount = data.sourceState.amountData?.sum
            ?: data.sourceState.amount
        val sourceAmountString =
            formatAmount(sourceAmount)
        val sourceInstrument =
            data.sourceState.amountData?.instrument?.id ?: sourceAccount.instrument.id

        // A null merchantKey turns into the literal text "null" here.
        return "$targetId#$targetAmountString#$targetInstrument" +
            "->$sourceId#$sourceAmountString#$sourceInstrument" +
            " ${formatDate(data.date)}" +
            "#${data.merchantKey}"
    }

    /**
     * A null id counts as not registered.
     */
    fun isNotRegistered(id: String?): Boolean = id?.contains("[reg]") != true

    private fun buildPrefixedId(id: String, temporary: Boolean): String {
        val prefix = if (temporary) "tmp" else "reg"
        return "[$pluginId][$prefix]-$id"
    }

    private fun formatDate(date: PlatformDate): String {
        val builder = DateBuilder.newInstance()
        builder.setDate(date)

        val yearNum = builder.get(DateBuilder.year)
        // номер месяца отсчитывается от нуля
        val monthNum = builder.get(DateBuilder.month) + 1
        val dayNum = builder.get(DateBuilder.dayOfMonth)

        // Day 5 becomes "05", so every day and month part has two digits.
        return "${dayNum.padLeft(2)}.${monthNum.padLeft(2)}.$yearNum"
    }

    private fun formatAmount(amount: Decimal?): String? {
        if (amount == null) return null

        val signum = amount.signum()
        val formatter = NumberFormat.getNumberInstance(Locale("en", "US").toJavaLocale()).apply {
            minimumFractionDigits = 2
            maximumFractionDigits = 2
            roundingMode = RoundingMode.HALF_UP
            isGroupingUsed = false
        }

        // Because grouping is off, 1234.5 formats as "1234.50" with no comma. With HALF_UP, 0.005
        // becomes "0.01".
        val formattedAmount = formatter.format(amount.abs().value)
        // Negative amounts get the Unicode minus sign (−), not an ASCII hyphen.
        return if (signum < 0) "−$formattedAmount" else formattedAmount
    }

    private fun typeName(type: Account.Type?): String? = when (type) {
        null -> null
        // CARD is the only type whose output differs from its lowercased enum name.
        Account.Type.CARD -> "ccard"
        else -> type.name.lowercase()
    }

    private fun Int.padLeft(length: Int): String = toString().padStart(length, '0')
}
