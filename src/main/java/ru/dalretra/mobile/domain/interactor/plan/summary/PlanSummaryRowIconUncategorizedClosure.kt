/*
 * Produces a new serializer for the Uncategorized icon object on each call; nothing is written,
 * and decoding returns the one shared instance.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package ru.dalretra.mobile.domain.interactor.plan.summary

import kotlinx.serialization.KSerializer
import kotlinx.serialization.internal.ObjectSerializer

/**
 * A factory for serializable class
 */
internal object PlanSummaryRowIconUncategorizedClosure : () -> KSerializer<*> {
    /**
     * The serial name must match the Uncategorized entry in the sealed icon serializer.
     */
    override fun invoke(): KSerializer<*> = ObjectSerializer<PlanSummaryRow.Icon.Uncategorized>(
        serialName = "ru.dalretra.mobile.domain.interactor.plan.summary.PlanSummaryRow.Icon.Uncategorized",
        objectInstance = PlanSummaryRow.Icon.Uncategorized,
        classAnnotations = emptyArray()
    )
}
