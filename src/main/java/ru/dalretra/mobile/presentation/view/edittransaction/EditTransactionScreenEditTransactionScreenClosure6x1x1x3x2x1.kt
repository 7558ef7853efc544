/*
 * Turns a presenter-bound callable reference into a callback taking a PeriodUnit, which it wraps
 * in a PeriodUnitAction and enqueues on the presenter.
 */
package ru.dalretra.mobile.presentation.view.edittransaction

import app.dalretra.period.PeriodUnit
import kotlin.jvm.internal.FunctionReferenceImpl
import ru.dalretra.mobile.presentation.presenter.edittransaction.EditTransactionPresenter
import unnamed.PeriodUnitAction

internal class EditTransactionScreenEditTransactionScreenClosure6x1x1x3x2x1(
    arity: Int,
    boundReceiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int,
) : FunctionReferenceImpl(arity, boundReceiver, owner, name, signature, flags), (PeriodUnit) -> Unit {
    override fun invoke(p1: PeriodUnit) {
        val presenter = receiver as EditTransactionPresenter
        // The constant 14 goes first, the chosen unit is passed through unchanged, and the
        // presenter comes last.
        presenter.enqueue(PeriodUnitAction(14, p1, presenter))
    }
}
