/*
 * Turns one stored transaction into a transfer by attaching the given account as its missing side
 * and moving that account's balance. invoke opens one ManagedObjectContext, fetches the
 * transaction and then the account by id through the same model-driven filter choice, and returns
 * quietly if either is missing, so nothing is changed or saved. The transaction's type decides
 * which side is filled. Tag, merchant and payee are then cleared, and a single save at the end
 * writes every change made through the shared context.
 */
package ru.dalretra.mobile.domain.interactor.maketransfer

import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.domain.model.FetchRequest
import ru.dalretra.mobile.domain.model.ManagedObjectContext
import ru.dalretra.mobile.domain.model.Model
import ru.dalretra.mobile.domain.model.Repository
import ru.dalretra.mobile.domain.model.entity.Account
import ru.dalretra.mobile.domain.model.entity.MoneyObject
import ru.dalretra.mobile.domain.model.entity.Transaction
import ru.dalretra.mobile.domain.model.predicate.AccountPredicate
import ru.dalretra.mobile.domain.model.predicate.CompanyPredicate
import ru.dalretra.mobile.domain.model.predicate.ConnectionPredicate
import ru.dalretra.mobile.domain.model.predicate.InstrumentPredicate
import ru.dalretra.mobile.domain.model.predicate.InstrumentRatePredicate
import ru.dalretra.mobile.domain.model.predicate.BasePredicate as ManagedObjectPredicate
import ru.dalretra.mobile.domain.model.predicate.MerchantPredicate
import ru.dalretra.mobile.domain.model.predicate.NotificationPredicate
import ru.dalretra.mobile.domain.model.predicate.TransactionPredicate2 as ReminderMarkerPredicate
import ru.dalretra.mobile.domain.model.predicate.TagPredicate
import ru.dalretra.mobile.domain.model.predicate.TransactionFilter
import ru.dalretra.mobile.domain.model.predicate.UserPredicate

/**
 * Only account.id is used; the account entity is fetched again inside invoke, so its balance
 * change goes through the context that is saved.
 */
internal class MakeTransferInteractorMakeTransferClosure2(
    private val repository: Repository,
    private val transactionId: String,
    private val account: AccountVO
) : suspend (CoroutineScope) -> Unit {

    /**
     * The scope parameter is never read; all steps run one after another within this call.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        val context = ManagedObjectContext(repository)
        val model = Model.fromClass(Transaction::class)
        // Filter that selects the object of this model by its id
        val transactionFilter: ManagedObjectPredicate = when (model) {
            Model.ACCOUNT -> AccountPredicate(listOf(transactionId))
            Model.COMPANY -> CompanyPredicate(listOf(transactionId))
            Model.CONNECTION -> ConnectionPredicate(listOf(transactionId))
            Model.INSTRUMENT -> InstrumentPredicate(listOf(transactionId))
            Model.INSTRUMENT_RATE -> InstrumentRatePredicate(listOf(transactionId))
            Model.MERCHANT -> MerchantPredicate(listOf(transactionId))
            Model.NOTIFICATION -> NotificationPredicate(listOf(transactionId))
            Model.REMINDER_MARKER -> ReminderMarkerPredicate(listOf(transactionId))
            Model.TAG -> TagPredicate(listOf(transactionId))
            Model.TRANSACTION -> TransactionFilter(listOf(transactionId))
            Model.USER -> UserPredicate(listOf(transactionId))
            else -> throw UnsupportedOperationException("could not create filter for model $model")
        }
        // With no match the method returns before any change, so save is never called.
        val transaction = context.fetch(
            FetchRequest(Transaction::class, transactionFilter, emptySet(), emptyList(), 1, 0)
        ).firstOrNull() ?: return
        val accountId = account.id
        val accountModel = Model.fromClass(Account::class)
        // This is the same filter choice as for the transaction, driven here by the model of
        // Account; a model with no branch throws before the second fetch.
        val accountFilter: ManagedObjectPredicate = when (accountModel) {
            Model.ACCOUNT -> AccountPredicate(listOf(accountId))
            Model.COMPANY -> CompanyPredicate(listOf(accountId))
            Model.CONNECTION -> ConnectionPredicate(listOf(accountId))
            Model.INSTRUMENT -> InstrumentPredicate(listOf(accountId))
            Model.INSTRUMENT_RATE -> InstrumentRatePredicate(listOf(accountId))
            Model.MERCHANT -> MerchantPredicate(listOf(accountId))
            Model.NOTIFICATION -> NotificationPredicate(listOf(accountId))
            Model.REMINDER_MARKER -> ReminderMarkerPredicate(listOf(accountId))
            Model.TAG -> TagPredicate(listOf(accountId))
            Model.TRANSACTION -> TransactionFilter(listOf(accountId))
            Model.USER -> UserPredicate(listOf(accountId))
            else -> throw UnsupportedOperationException("could not create filter for model $accountModel")
        }
        // From here on, account names the fetched entity and shadows the AccountVO property, so
        // the later writes go to the managed object.
        val account = context.fetch(
            FetchRequest(Account::class, accountFilter, emptySet(), emptyList(), 1, 0)
        ).firstOrNull() ?: return
        when (transaction.type) {
            MoneyObject.Type.INCOME -> {
                // For example, with income 500 and an income invoice of 10 whose instrument is the
                // account's instrument, outcome becomes 10 and a balance of 40 drops to 30. With
                // no invoice, or an invoice in another instrument, outcome becomes 500.
                transaction.outcome = if (transaction.incomeInvoice?.instrument?.id == account.instrument.id) {
                    transaction.incomeInvoice!!.sum
                } else {
                    transaction.income
                }
                transaction.outcomeAccount = account
                // The balance is reduced by the value just assigned, so it uses the converted sum
                // whenever the invoice branch was taken.
                account.balance = account.balance.minus(transaction.outcome)
            }
            else -> {
                // Every type other than INCOME, debt included, lands here and fills the income
                // side, mirroring the branch above: the outcome invoice sum is used when its
                // instrument matches the account's instrument, and otherwise the outcome amount is
                // copied.
                transaction.income = if (transaction.outcomeInvoice?.instrument?.id == account.instrument.id) {
                    transaction.outcomeInvoice!!.sum
                } else {
                    transaction.outcome
                }
                transaction.incomeAccount = account
                // The balance grows by the income just assigned, so both sides of the transfer use
                // the same amount.
                account.balance = account.balance.plus(transaction.income)
            }
        }

        // Every path that reaches this point clears these three fields, so the saved transfer
        // keeps none of the original tag, merchant or payee.
        transaction.tag = null
        transaction.merchant = null
        transaction.payee = null
        // There is one save after all changes; an exception thrown earlier means this call is
        // never reached.
        context.save()
    }
}
