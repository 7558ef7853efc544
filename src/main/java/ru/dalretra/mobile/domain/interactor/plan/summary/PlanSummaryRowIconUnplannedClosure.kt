/*
 * Returns a fresh serializer for the Unplanned icon object; it encodes an empty structure and
 * always decodes to the same singleton instance.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package ru.dalretra.mobile.domain.interactor.plan.summary

import kotlinx.serialization.KSerializer
import kotlinx.serialization.internal.ObjectSerializer

/**
 * A factory for serializable class
 */
internal object PlanSummaryRowIconUnplannedClosure : () -> KSerializer<*> {
    /**
     * This serial name must stay equal to the Unplanned entry in the sealed icon serializer.
     */
    override fun invoke(): KSerializer<*> = ObjectSerializer<PlanSummaryRow.Icon.Unplanned>(
        serialName = "ru.dalretra.mobile.domain.interactor.plan.summary.PlanSummaryRow.Icon.Unplanned",
        objectInstance = PlanSummaryRow.Icon.Unplanned,
        classAnnotations = emptyArray()
    )
}
