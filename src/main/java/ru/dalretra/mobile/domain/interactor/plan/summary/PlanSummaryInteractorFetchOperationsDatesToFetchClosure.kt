package ru.dalretra.mobile.domain.interactor.plan.summary

import java.util.concurrent.atomic.AtomicReference
import ru.dalretra.mobile.domain.period.Period
import ru.dalretra.mobile.platform.PlatformDate

/**
 * Сдвигает день на один вперёд и возвращает его, пока он начинается не позже даты
 */
internal class PlanSummaryInteractorFetchOperationsDatesToFetchClosure(
    private val day: AtomicReference<Period?>,
    private val date: PlatformDate
) : () -> Period? {

    /**
     * Each call advances the shared day by one period before checking it, so the first value
     * returned is the period after the initial one. Null marks the end; a null start throws.
     */
    override fun invoke(): Period? {
        day.set(day.get()!!.shift(1))
        return if (day.get()!!.startDate <= date) day.get() else null
    }
}
