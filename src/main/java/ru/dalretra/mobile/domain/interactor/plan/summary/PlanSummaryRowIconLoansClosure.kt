/*
 * Returns a fresh serializer for the Loans icon object; it encodes an empty structure and always
 * decodes to the same instance.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package ru.dalretra.mobile.domain.interactor.plan.summary

import kotlinx.serialization.KSerializer
import kotlinx.serialization.internal.ObjectSerializer

/**
 * A factory for serializable class
 */
internal object PlanSummaryRowIconLoansClosure : () -> KSerializer<*> {
    /**
     * This serial name has to stay equal to the Loans entry in the sealed icon serializer.
     */
    override fun invoke(): KSerializer<*> = ObjectSerializer<PlanSummaryRow.Icon.Loans>(
        serialName = "ru.dalretra.mobile.domain.interactor.plan.summary.PlanSummaryRow.Icon.Loans",
        objectInstance = PlanSummaryRow.Icon.Loans,
        classAnnotations = emptyArray()
    )
}
