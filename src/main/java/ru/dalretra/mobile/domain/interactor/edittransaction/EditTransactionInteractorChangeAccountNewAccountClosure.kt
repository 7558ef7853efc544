/*
 * Looks up one Account by id in a fresh ManagedObjectContext and wraps it in an AccountChange. The
 * class of the id filter is picked by the ordinal of the model that modelFor returns for Account.
 * Unsupported ordinals report an error and yield null, just as a query that finds nothing does, so
 * callers get null in both cases.
 */
package ru.dalretra.mobile.domain.interactor.edittransaction

import kotlinx.coroutines.CoroutineScope

import ru.dalretra.mobile.domain.model.Model

import unnamed.Account
import unnamed.AccountChange
import ru.dalretra.mobile.domain.model.predicate.AccountFilter
import ru.dalretra.mobile.domain.model.predicate.CompanyFilter
import ru.dalretra.mobile.domain.model.predicate.ConnectionFilter
import unnamed.CountryFilter
import unnamed.EntityFilter
import unnamed.EntityQuery
import unnamed.IdListFilter
import ru.dalretra.mobile.domain.model.predicate.InstrumentFilter
import ru.dalretra.mobile.domain.model.ManagedObjectContext
import ru.dalretra.mobile.domain.model.predicate.MerchantFilter
import unnamed.PluginFilter
import ru.dalretra.mobile.domain.model.predicate.ReminderFilter
import ru.dalretra.mobile.domain.model.predicate.ReminderMarkerFilter
import ru.dalretra.mobile.domain.model.predicate.TagFilter
import ru.dalretra.mobile.domain.model.predicate.TransactionFilter
import ru.dalretra.mobile.domain.model.predicate.UserFilter
import unnamed.modelFor
import unnamed.reportError
import unnamed.singleIdOf

/**
 * Получить смену счет
 * @param accountId Идентификатор счета
 */
internal class EditTransactionInteractorChangeAccountNewAccountClosure(
    private val interactor: EditTransactionInteractor,
    private val accountId: String,
) : suspend (CoroutineScope) -> AccountChange? {

    override suspend fun invoke(scope: CoroutineScope): AccountChange? {
        val model = ManagedObjectContext(interactor.modelStore)
        // The ordinal of this returned model, not the Account class itself, selects which filter
        // carries accountId in the when below.
        val modelType = modelFor(Account::class.java, Model.ACCOUNT)
        // Фильтр по идентификатору выбирается по порядковому номеру модели сущности
        val filter: EntityFilter = when (modelType.ordinal) {
            0 -> AccountFilter(listOf(accountId))
            // Ordinal 1 wraps the id with singleIdOf instead of a list, and ordinals 2 and 3 have
            // no case, so they fall to else.
            1 -> IdListFilter(singleIdOf(accountId))
            4 -> CompanyFilter(listOf(accountId))
            5 -> ConnectionFilter(listOf(accountId))
            6 -> CountryFilter(listOf(accountId))
            7 -> InstrumentFilter(listOf(accountId))
            8 -> MerchantFilter(listOf(accountId))
            9 -> PluginFilter(listOf(accountId))
            10 -> ReminderFilter(listOf(accountId))
            11 -> ReminderMarkerFilter(listOf(accountId))
            12 -> TagFilter(listOf(accountId))
            13 -> TransactionFilter(listOf(accountId))
            14 -> UserFilter(listOf(accountId))
            else -> {
                // The failure is reported and the closure returns null instead of throwing, the
                // same result as a missing account.
                reportError("could not create filter for model $modelType")
                return null
            }
        }
        // The query limit is 1, so at most one entity is read. firstOrNull gives null on an empty
        // result, and the cast to Account? lets that null through.
        val account = model.fetch(
            EntityQuery(Account::class, filter, emptySet(), emptyList(), 1)
        ).firstOrNull() as Account?
        if (account != null) {
            return AccountChange(account)
        }
        return null
    }
}
