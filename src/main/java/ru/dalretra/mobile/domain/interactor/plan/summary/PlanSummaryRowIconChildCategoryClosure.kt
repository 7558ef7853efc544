/*
 * Returns a fresh serializer for the ChildCategory icon object; it writes no fields, and decoding
 * gives back the single shared instance.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package ru.dalretra.mobile.domain.interactor.plan.summary

import kotlinx.serialization.KSerializer
import kotlinx.serialization.internal.ObjectSerializer

/**
 * A factory for serializable class
 */
internal object PlanSummaryRowIconChildCategoryClosure : () -> KSerializer<*> {
    /**
     * The serial name must match the ChildCategory entry in the sealed icon serializer.
     */
    override fun invoke(): KSerializer<*> = ObjectSerializer<PlanSummaryRow.Icon.ChildCategory>(
        serialName = "ru.dalretra.mobile.domain.interactor.plan.summary.PlanSummaryRow.Icon.ChildCategory",
        objectInstance = PlanSummaryRow.Icon.ChildCategory,
        classAnnotations = emptyArray()
    )
}
