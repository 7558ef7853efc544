/*
 * Decides from a user's registration date, payer flag and paid-till date whether they count as
 * being inside a 14-day trial window; the public check only delegates to a private User extension.
 */
package ru.dalretra.mobile.domain.interactor.subscription.subscribe

import ru.dalretra.mobile.domain.model.entity.User
import ru.dalretra.mobile.domain.period.PeriodLength
import ru.dalretra.mobile.domain.period.PeriodUnit
import ru.dalretra.mobile.platform.DateUtils as DateUtils2
import ru.dalretra.mobile.platform.PlatformDate

object TrialChecker {

    fun isTrialActive(
        user: User,
        now: PlatformDate
    ): Boolean {
        return user.isWithinTrialPeriod(now)
    }

    private fun User.isWithinTrialPeriod(now: PlatformDate): Boolean {
        val trialPeriod = PeriodLength(
            unit = PeriodUnit.DAY,
            value = 14
        )

        // Without a registration date the result is false, whatever the payer flag or paid-till
        // date.
        val startDate = registrationDate
        if (startDate != null) {
            // Payers pass without any date check.
            if (isPayer) {
                return true
            } else if (paidTill != null) {
                // The bound is inclusive: if daysBetween gives 10 or 14 this returns true, and if
                // it gives 20 it falls through to false.
                if (DateUtils2.daysBetween(now, paidTill!!) <= trialPeriod.days) {
                    return true
                }
            }
        }
        return false
    }
}
