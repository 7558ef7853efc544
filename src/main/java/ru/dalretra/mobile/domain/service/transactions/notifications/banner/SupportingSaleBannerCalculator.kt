/*
 * Builds the supporting-sale banner for one period type, or returns null when it should not be
 * shown. createBanner reads the sale parameters for that period from remote config. It then checks
 * that today falls in the sale window, that the user lacks an eternal subscription, and that this
 * notification was not shown since the window opened. The displayed price is taken as-is when its
 * currency matches the user's currency. Otherwise it is converted from a fetched instrument into
 * the user's currency.
 */
package ru.dalretra.mobile.domain.service.transactions.notifications.banner

import app.budget.Instrument2 as Instrument
import amount.Amount
import ru.dalretra.mobile.data.remoteconfig.RemoteConfigManager
import ru.dalretra.mobile.data.remoteconfig.SupportingSaleSpecialParams
import ru.dalretra.mobile.domain.model.FetchRequest
import ru.dalretra.mobile.domain.model.ManagedObjectContext
import ru.dalretra.mobile.domain.model.Model
import ru.dalretra.mobile.domain.model.entity.Notification
import ru.dalretra.mobile.domain.model.predicate.AccountPredicate
import ru.dalretra.mobile.domain.model.predicate.CompanyPredicate
import ru.dalretra.mobile.domain.model.predicate.ConnectionPredicate
import ru.dalretra.mobile.domain.model.predicate.InstrumentPredicate
import ru.dalretra.mobile.domain.model.predicate.InstrumentRatePredicate
import ru.dalretra.mobile.domain.model.predicate.MerchantPredicate
import ru.dalretra.mobile.domain.model.predicate.NotificationPredicate
import ru.dalretra.mobile.domain.model.predicate.ReminderMarkerFilter as ReminderMarkerPredicate
import ru.dalretra.mobile.domain.model.predicate.TagPredicate
import ru.dalretra.mobile.domain.model.predicate.TransactionPredicate
import ru.dalretra.mobile.domain.model.predicate.UserPredicate
import ru.dalretra.mobile.domain.service.instrument.convert
import ru.dalretra.mobile.platform.PlatformDate

/**
 * periodType picks which remote-config entry is read; context goes to BannerCalculator, which
 * supplies context, currentUser and limit used below.
 */
class SupportingSaleBannerCalculator(
    private val remoteConfigManager: RemoteConfigManager,
    private val periodType: SupportingSaleBannerItem.PeriodType,
    context: ManagedObjectContext
) : BannerCalculator(context) {

    /**
     * Config is fetched again on each call, and a null entry for this period disables the banner.
     */
    private fun fetchSpecialParams(): SupportingSaleSpecialParams? {
        val remoteConfig = remoteConfigManager.fetchConfig(limit)
        return when (periodType) {
            SupportingSaleBannerItem.PeriodType.LIFETIME -> remoteConfig.supportingSaleLifetime
            SupportingSaleBannerItem.PeriodType.YEAR -> remoteConfig.supportingSaleYear
        }
    }

    /**
     * An eternal subscription counts as already having the sale, so the banner is hidden.
     */
    private fun isSupportingSaleOwned(): Boolean =
        currentUser.hasEternalSubscription()

    override fun createBanner(notification: Notification): BannerItem? {
        val specialParams = fetchSpecialParams()
        val currentDate = PlatformDate()

        // Both window ends are inclusive: a date equal to dateFrom or dateTo passes.
        if (specialParams == null ||
            currentDate < specialParams.dateFrom ||
            currentDate > specialParams.dateTo ||
            isSupportingSaleOwned()
        ) {
            return null
        }

        // A null shown date, or one before dateFrom such as from an earlier window, lets the
        // banner through; a shown date on or after dateFrom hides it.
        if (notification.shown?.let { it >= specialParams.dateFrom } == true) {
            return null
        }

        val currentInstrument = currentUser.currency
        val (displayedValue, displayedCurrency) = with(specialParams.displayedAmount) {
            // Currencies are matched by id only; on a match the sum is used without conversion.
            if (instrument.id == currentInstrument.id) {
                sum to currentInstrument.toData()
            } else {
                val instrumentId = specialParams.amount.instrument.id
                // Id filter matching the model of the fetched entity
                val model = Model.fromClass(Instrument::class)
                // A model outside these cases throws UnsupportedOperationException out of
                // createBanner instead of returning null.
                val filter = when (model) {
                    Model.ACCOUNT -> AccountPredicate(listOf(instrumentId))
                    Model.COMPANY -> CompanyPredicate(listOf(instrumentId))
                    Model.CONNECTION -> ConnectionPredicate(listOf(instrumentId))
                    Model.INSTRUMENT -> InstrumentPredicate(listOf(instrumentId))
                    Model.INSTRUMENT_RATE -> InstrumentRatePredicate(listOf(instrumentId))
                    Model.MERCHANT -> MerchantPredicate(listOf(instrumentId))
                    Model.NOTIFICATION -> NotificationPredicate(listOf(instrumentId))
                    Model.REMINDER_MARKER -> ReminderMarkerPredicate(listOf(instrumentId))
                    Model.TAG -> TagPredicate(listOf(instrumentId))
                    Model.TRANSACTION -> TransactionPredicate(listOf(instrumentId))
                    Model.USER -> UserPredicate(listOf(instrumentId))
                    else -> throw UnsupportedOperationException("could not create filter for model $model")
                }
                // Asks for at most one entity with offset 0 and no sort order; if none is found,
                // the banner is skipped.
                val instrument = context.fetch(
                    FetchRequest(Instrument::class, filter, emptySet(), emptyList(), 1, 0)
                )
                    .firstOrNull()
                    ?: return null

                // The converted value is paired with the user's currency, so both branches yield
                // an amount in the user's currency.
                convert(
                    currentInstrument,
                    specialParams.amount.sum,
                    instrument,
                    currentDate
                ) to currentInstrument.toData()
            }
        }

        // The banner takes the notification id, so it stays tied to the notification it was built
        // for.
        return SupportingSaleBannerItem(
            notification.id,
            Amount(displayedValue, displayedCurrency),
            periodType,
            specialParams.link
        )
    }
}
