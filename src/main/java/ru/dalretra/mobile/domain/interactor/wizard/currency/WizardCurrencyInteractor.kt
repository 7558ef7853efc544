/*
 * Sets the user's base currency during the wizard and reads back the currency code kept in auth
 * preferences. setCurrency works in the background context. If the requested id differs from the
 * current currency, it loads that instrument and stamps the user and each of the user's accounts
 * with one shared date. It converts non-zero debt balances, saves, then syncs; with the same id it
 * only syncs when a sync is needed. getSelectedCurrency looks the stored code up by name and
 * returns the instrument's data, or null.
 */
package ru.dalretra.mobile.domain.interactor.wizard.currency

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.withContext
import app.accounts.AccountIdResolver
import app.budget.Instrument2 as Instrument
import ru.dalretra.mobile.data.preferences.AuthPreferences
import ru.dalretra.mobile.domain.model.FetchRequest
import ru.dalretra.mobile.domain.model.ManagedObjectContext
import ru.dalretra.mobile.domain.model.Model
import ru.dalretra.mobile.domain.model.Repository
import ru.dalretra.mobile.domain.model.entity.Account
import ru.dalretra.mobile.domain.model.predicate.AccountPredicate
import ru.dalretra.mobile.domain.model.predicate.CompanyPredicate
import ru.dalretra.mobile.domain.model.predicate.ConnectionPredicate
import ru.dalretra.mobile.domain.model.predicate.InstrumentPredicate
import ru.dalretra.mobile.domain.model.predicate.InstrumentRatePredicate
import ru.dalretra.mobile.domain.model.predicate.MerchantPredicate
import ru.dalretra.mobile.domain.model.predicate.NotificationPredicate
import predicate.Predicate
import ru.dalretra.mobile.domain.model.predicate.TransactionPredicate2 as ReminderMarkerPredicate
import ru.dalretra.mobile.domain.model.predicate.TagPredicate
import ru.dalretra.mobile.domain.model.predicate.TransactionFilter
import ru.dalretra.mobile.domain.model.predicate.UserPredicate
import ru.dalretra.mobile.domain.service.instrument.convert
import ru.dalretra.mobile.domain.service.subscription.SubscriptionService
import ru.dalretra.mobile.platform.PlatformDate
import sync.DataSyncService

class WizardCurrencyInteractor(
    private val repository: Repository,
    private val backgroundContext: CoroutineContext,
    private val dataSyncService: DataSyncService,
    private val subscriptionService: SubscriptionService,
    private val authPreferences: AuthPreferences
) : CurrencyInteractor {

    override suspend fun setCurrency(id: String) {
        withContext(backgroundContext) {
            val context = ManagedObjectContext(repository)
            val user = context.user
            // Choosing the currency the user already has skips the rewrite entirely.
            if (user.currency.id != id) {
                // Build an id filter for the instrument model
                val model = Model.fromClass(Instrument::class)
                // The predicate type follows whatever model Model.fromClass reports for the
                // instrument class. An unlisted model throws UnsupportedOperationException before
                // anything is modified.
                val filter: Predicate = when (model) {
                    Model.ACCOUNT -> AccountPredicate(listOf(id))
                    Model.COMPANY -> CompanyPredicate(listOf(id))
                    Model.CONNECTION -> ConnectionPredicate(listOf(id))
                    Model.INSTRUMENT -> InstrumentPredicate(listOf(id))
                    Model.INSTRUMENT_RATE -> InstrumentRatePredicate(listOf(id))
                    Model.MERCHANT -> MerchantPredicate(listOf(id))
                    Model.NOTIFICATION -> NotificationPredicate(listOf(id))
                    Model.REMINDER_MARKER -> ReminderMarkerPredicate(listOf(id))
                    Model.TAG -> TagPredicate(listOf(id))
                    Model.TRANSACTION -> TransactionFilter(listOf(id))
                    Model.USER -> UserPredicate(listOf(id))
                    else -> throw UnsupportedOperationException("could not create filter for model $model")
                }
                // first() throws if no instrument has this id; that happens before the user is
                // touched, so nothing is saved.
                val instrument = context.fetch(
                    FetchRequest(Instrument::class, filter, emptySet(), emptyList(), 1, 0)
                ).first()
                // One date object is shared, so the user and every account get the identical
                // changed timestamp.
                val date = PlatformDate()
                user.currency = instrument
                user.changed = date
                val accounts = AccountIdResolver().getAccountsByUser(context)
                for (account in accounts.values) {
                    account.also {
                        it.changed = date
                        // Only debt accounts with a non-zero balance are converted; other accounts
                        // keep their balance number and just switch instrument. A debt of 100
                        // becomes convert(new instrument, 100, old instrument, date).
                        if (it.type == Account.Type.DEBT && it.balance.signum() != 0) {
                            it.balance = convert(
                                instrument,
                                it.balance,
                                it.instrument,
                                date
                            )
                        }
                        // This must follow the conversion, which reads the account's old
                        // instrument; reversing them would convert from the new instrument to
                        // itself.
                        it.instrument = instrument
                    }
                }
                // Changes are saved before the sync is started.
                context.save()
                dataSyncService.sync()
            } else if (dataSyncService.needsSync()) {
                dataSyncService.sync()
            }
        }
        // Runs after the background block returns, whichever branch ran, and is skipped if that
        // block threw.
        subscriptionService.setAutoRenew(true)
    }

    override suspend fun getSelectedCurrency(): Instrument.Data? {
        return withContext(backgroundContext) {
            // With no stored code the method returns null without querying the repository.
            val selectedCurrencyCode = authPreferences.getCurrencyCode(false) ?: return@withContext null
            // The code is matched against instrument names; no match yields null through
            // firstOrNull.
            ManagedObjectContext(repository).fetch(
                FetchRequest(
                    Instrument::class,
                    InstrumentPredicate(names = setOf(selectedCurrencyCode)),
                    emptySet(),
                    emptyList(),
                    1,
                    0
                )
            ).firstOrNull()?.toData()
        }
    }
}
