/*
 * Stateless function object that passes an amount, the source and target instrument ids (either
 * may be null) and a date to Instrument.convertAmountOnDate, and returns its result unchanged.
 */
package ru.dalretra.android.domain.interactor.wizardsetup

import java.math.BigDecimal
import java.util.Date
import ru.dalretra.android.tableobjects.Instrument

internal object WizardSetupInteractorInstrumentConverterClosure : (BigDecimal, Long?, Long?, Date) -> BigDecimal {
    override fun invoke(
        sum: BigDecimal,
        fromId: Long?,
        toId: Long?,
        date: Date
    ): BigDecimal = Instrument.convertAmountOnDate(sum, fromId, toId, date)
}
