/*
 * Abstract predicate that tests a MoneyObject against optional constraints on date, accounts,
 * amounts, tags, currency, payee, comment, operation type and profit, loss or transfer flags. Each
 * collection argument becomes a set where empty means unconstrained, and matches returns false at
 * the first failed constraint, so all set constraints must hold together. equals and hashCode span
 * every constraint field plus the inherited ones. The companion collects ids of accounts with
 * isInBalance from a ManagedObjectContext, optionally narrowed to those shared or owned by a user.
 */
package ru.dalretra.mobile.domain.model.predicate

import range.DateRange
import ru.dalretra.mobile.platform.PlatformDate
import ru.dalretra.mobile.platform.Decimal
import ru.dalretra.mobile.domain.model.FetchRequest
import ru.dalretra.mobile.domain.model.ManagedObject
import ru.dalretra.mobile.domain.model.ManagedObjectContext
import ru.dalretra.mobile.domain.model.entity.Account
import ru.dalretra.mobile.domain.model.entity.MoneyObject
import ru.dalretra.mobile.domain.model.entity.MoneyOperation
import ru.dalretra.mobile.domain.model.entity.Transaction
import ru.dalretra.mobile.domain.model.entity.User
import ru.dalretra.mobile.domain.service.instrument.convert
import ru.dalretra.mobile.platform.comparableString

/**
 * income and outcome are amount ranges typed as DateRange<Decimal>; a range without bounds leaves
 * that amount unchecked.
 */
abstract class MoneyObjectPredicate(
    ids: Collection<*>?,
    excludedIds: Collection<*>?,
    changed: DateRange<PlatformDate>,
    val type: MoneyObject.Type?,
    val date: DateRange<PlatformDate>,
    accountIds: Collection<*>?,
    val income: DateRange<Decimal>,
    incomeAccountIds: Collection<*>?,
    val outcome: DateRange<Decimal>,
    outcomeAccountIds: Collection<*>?,
    instrumentIds: Collection<*>?,
    merchantIds: Collection<*>?,
    tagIds: Collection<*>?,
    excludedTagIds: Collection<*>?,
    payeeIds: Collection<*>?,
    payeeNameFilters: Collection<String?>?,
    excludedPayeeNames: Collection<String?>?,
    payeeNameContains: Collection<String?>?,
    commentContains: Collection<String?>?,
    val incomeCondition: Boolean?,
    val outcomeCondition: Boolean?,
    val transferCondition: Boolean?
) : BasePredicate(ids = ids, excludedIds = excludedIds, changed = changed) {
    /**
     * Converting to sets drops duplicates; a null element is meaningful in several checks, where
     * it accepts objects lacking that value.
     */
    val accountIds: Set<Any?> = accountIds?.toSet() ?: emptySet()
    val incomeAccountIds: Set<Any?> = incomeAccountIds?.toSet() ?: emptySet()
    val outcomeAccountIds: Set<Any?> = outcomeAccountIds?.toSet() ?: emptySet()
    val instrumentIds: Set<Any?> = instrumentIds?.toSet() ?: emptySet()
    val merchantIds: Set<Any?> = merchantIds?.toSet() ?: emptySet()
    val tagIds: Set<Any?> = tagIds?.toSet() ?: emptySet()
    val excludedTagIds: Set<Any?> = excludedTagIds?.toSet() ?: emptySet()
    val payeeIds: Set<Any?> = payeeIds?.toSet() ?: emptySet()
    val payeeNameFilters: Set<String?> = payeeNameFilters?.toSet() ?: emptySet()
    val excludedPayeeNames: Set<String?> = excludedPayeeNames?.toSet() ?: emptySet()
    val payeeNameContains: Set<String?> = payeeNameContains?.toSet() ?: emptySet()
    val commentContains: Set<String?> = commentContains?.toSet() ?: emptySet()

    override fun equals(other: Any?): Boolean = other is MoneyObjectPredicate &&
        super.equals(other) &&
        type == other.type &&
        date == other.date &&
        accountIds == other.accountIds &&
        income == other.income &&
        incomeAccountIds == other.incomeAccountIds &&
        outcome == other.outcome &&
        outcomeAccountIds == other.outcomeAccountIds &&
        instrumentIds == other.instrumentIds &&
        merchantIds == other.merchantIds &&
        tagIds == other.tagIds &&
        excludedTagIds == other.excludedTagIds &&
        payeeIds == other.payeeIds &&
        payeeNameFilters == other.payeeNameFilters &&
        excludedPayeeNames == other.excludedPayeeNames &&
        payeeNameContains == other.payeeNameContains &&
        commentContains == other.commentContains &&
        incomeCondition == other.incomeCondition &&
        outcomeCondition == other.outcomeCondition &&
        transferCondition == other.transferCondition

    override fun hashCode(): Int = listOf(
        super.hashCode(),
        type.hashCode(),
        date.hashCode(),
        accountIds.hashCode(),
        income.hashCode(),
        incomeAccountIds.hashCode(),
        outcome.hashCode(),
        outcomeAccountIds.hashCode(),
        instrumentIds.hashCode(),
        merchantIds.hashCode(),
        tagIds.hashCode(),
        excludedTagIds.hashCode(),
        payeeIds.hashCode(),
        payeeNameFilters.hashCode(),
        excludedPayeeNames.hashCode(),
        payeeNameContains.hashCode(),
        commentContains.hashCode(),
        incomeCondition.hashCode(),
        outcomeCondition.hashCode(),
        transferCondition.hashCode()
    ).hashCode()

    /**
     * Both untyped entry points cast, so a non-MoneyObject argument throws ClassCastException.
     */
    override fun matches(o: Any): Boolean = matches(o as MoneyObject)

    override fun matchesObject(obj: ManagedObject): Boolean = matches(obj as MoneyObject)

    /**
     * Open so subclasses can extend it; an override that skips this method loses all of the checks
     * below.
     */
    open fun matches(money: MoneyObject): Boolean {
        // идентификатор
        if (!super.matchesObject(money)) return false
        // дата
        if (money is MoneyOperation) {
            // Only MoneyOperation instances are date-checked; other MoneyObject kinds pass
            // whatever the date range.
            if (date.hasBounds() && !date.contains(money.date)) return false
        }
        // счет
        if (accountIds.isNotEmpty()) {
            // Either side may match: with accountIds {A}, a transfer from B to A passes because
            // its income account is A.
            if (!accountIds.contains(money.incomeAccount.id) && !accountIds.contains(money.outcomeAccount.id)) {
                return false
            }
        }
        // категория
        if (tagIds.isNotEmpty()) {
            if (money.tag == null) {
                // An untagged object passes the tag filter only when tagIds contains null.
                if (!tagIds.contains(null)) return false
            } else {
                // A tagged object passes when at least one of its tags has a listed id.
                if (money.tag?.any { tagIds.contains(it.id) } == false) return false
            }
        }
        // мерчант
        if (merchantIds.isNotEmpty()) {
            // The id compared here is that of getFirstTag(), and a null id matches only when
            // merchantIds contains null.
            if (!merchantIds.contains(money.getFirstTag()?.id)) return false
        }
        // валюта
        if (instrumentIds.isNotEmpty()) {
            val amounts = money.toInstrumentAmounts()
            // Either the income or the outcome instrument may match; failing both, only a
            // Transaction gets a second chance through its invoices.
            if (!instrumentIds.contains(amounts.incomeInstrument.id) &&
                !instrumentIds.contains(amounts.outcomeInstrument.id)
            ) {
                if (money is Transaction) { // для транзакций проверяются также валюты инвойсов
                    // The let(...) != true form treats a missing invoice or instrument as no
                    // match, so a transaction is rejected only if neither invoice currency is
                    // listed.
                    if (money.incomeInvoice?.instrument?.id?.let { instrumentIds.contains(it) } != true &&
                        money.outcomeInvoice?.instrument?.id?.let { instrumentIds.contains(it) } != true
                    ) {
                        return false
                    }
                } else {
                    return false
                }
            }
        }
        // счет зачисления
        if (incomeAccountIds.isNotEmpty()) {
            if (!incomeAccountIds.contains(money.incomeAccount.id)) return false
        }
        // счет списания
        if (outcomeAccountIds.isNotEmpty()) {
            if (!outcomeAccountIds.contains(money.outcomeAccount.id)) return false
        }
        // доход
        if (income.hasBounds() && !income.contains(money.income)) return false
        // расход
        if (outcome.hasBounds() && !outcome.contains(money.outcome)) return false
        // бенефициар
        if (payeeNameFilters.isNotEmpty()) {
            // The payee is the merchant title, falling back to the raw payee text; exact set
            // membership is tried first, then equality after comparableString.
            val payee = money.merchant?.title ?: money.payee
            if (payeeNameFilters.contains(payee).not()) {
                // A null payee reaches this line only when the filters lack null, so it is
                // rejected.
                if (payee == null) return false
                val comparePayee = payee.comparableString()
                if (payeeNameFilters.any { it != null && comparePayee == it.comparableString() }.not()) {
                    return false
                }
            }
        }
        // Не может содержать такие
        if (excludedPayeeNames.isNotEmpty()) {
            val payee = money.merchant?.title ?: money.payee
            // A null payee is excluded only if null is listed; otherwise it still goes through the
            // exact and normalized checks below.
            if (payee == null && excludedPayeeNames.contains(null)) return false
            val comparePayee = payee.comparableString()
            if (excludedPayeeNames.contains(payee)) return false
            // Exclusion uses the same normalized equality as payeeNameFilters, so a name differing
            // only in what comparableString normalizes is still excluded.
            if (excludedPayeeNames.any { it != null && comparePayee == it.comparableString() }) return false
        }
        // Содержит в названии
        if (payeeNameContains.isNotEmpty()) {
            val payee = money.merchant?.title ?: money.payee
            if (payeeNameContains.contains(payee).not()) {
                if (payee == null) return false
                val comparePayee = payee.comparableString()
                // This is a substring test on normalized text, for example the filter "shop"
                // matches the payee "big shop".
                if (payeeNameContains.any { it != null && comparePayee.contains(it.comparableString()) }.not()) {
                    return false
                }
            }
        }
        // конкретный бенефициар
        if (payeeIds.isNotEmpty()) {
            // Matched against the merchant id, so an object with no merchant passes only when
            // payeeIds contains null.
            if (payeeIds.contains(money.merchant?.id).not()) return false
        }
        // тип операции
        if (type != null &&
            money.type != type
        ) {
            return false
        }
        // Категория не может содержать эти ид
        if (excludedTagIds.isNotEmpty()) {
            // The mirror of the tagIds check: an untagged object is rejected if null is listed, a
            // tagged one if any of its tags is listed.
            if (money.tag == null) {
                if (excludedTagIds.contains(null)) return false
            } else {
                if (money.tag?.any { excludedTagIds.contains(it.id) } == true) return false
            }
        }
        // Содержит в коммент
        if (commentContains.isNotEmpty()) {
            // An exact match, including a null comment against a listed null, passes before any
            // substring test.
            if (commentContains.contains(money.comment).not()) {
                // A null comment that was not matched exactly fails the filter.
                val comment = money.comment ?: return false
                val compareComment = comment.comparableString()
                if (commentContains.any { it != null && compareComment.contains(it.comparableString()) }.not()) return false
            }
        }
        // доходность/убыточность
        if (incomeCondition != null || outcomeCondition != null) {
            // When either condition is set, same-account transfers and objects that are not
            // operations are rejected outright.
            if (money.incomeAccount == money.outcomeAccount) return false
            if (money !is MoneyOperation) return false
            val amounts = money.toInstrumentAmounts()
            // The outcome is converted into the income instrument at the operation date so both
            // amounts are compared in one currency.
            val outcome = amounts.incomeInstrument.convert(
                amounts.outcome,
                amounts.outcomeInstrument,
                money.date
            )
            incomeCondition?.let {
                // With income 100 and converted outcome 90, incomeCondition true passes and
                // outcomeCondition true fails; equal amounts fail both true conditions and pass
                // both false ones.
                if (incomeCondition != (amounts.income > outcome)) return false
            }
            outcomeCondition?.let {
                if (outcomeCondition != (amounts.income < outcome)) return false
            }
        }
        // перевод
        if (transferCondition != null) {
            // true keeps only operations whose income and outcome accounts are the same, and false
            // removes exactly those.
            if (transferCondition != (money.incomeAccount == money.outcomeAccount)) return false
        }
        return true
    }

    companion object {
        /**
         * Fetches every Account in the context and keeps the ids of those with isInBalance set.
         */
        fun getVisibleAccounts(context: ManagedObjectContext): Set<Any?> {
            return mutableSetOf<Any?>().apply {
                context.fetch<Account>(FetchRequest(Account::class)).forEach {
                    if (it.isInBalance) add(it.id)
                }
            }
        }

        fun filterByUser(accounts: Collection<Account>, user: User): Set<Any?> {
            return mutableSetOf<Any?>().apply {
                accounts.forEach {
                    // An account counts for the user when it is in balance and either has no role,
                    // making it shared, or has a role equal to that user.
                    if (it.isInBalance && (it.role == null || it.role == user)) {
                        add(it.id)
                    }
                }
            }
        }

        fun getAccountsForUser(context: ManagedObjectContext): Set<Any?> {
            // Same selection as filterByUser, applied to all accounts in the context and to the
            // context's own user.
            return filterByUser(context.fetch(FetchRequest(Account::class)), context.user)
        }
    }
}
