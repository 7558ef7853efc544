/*
 * Builds, on each call, the polymorphic serializer for the sealed Icon hierarchy. Encoding records
 * the subclass serial name as a type tag alongside the value, and decoding reads that tag to pick
 * the matching subclass serializer. The file-level suppression lets this code reach members the
 * serialization library keeps internal, such as ObjectSerializer.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package ru.dalretra.mobile.domain.interactor.plan.summary

import kotlinx.serialization.KSerializer
import kotlinx.serialization.SealedClassSerializer
import kotlinx.serialization.internal.ObjectSerializer

/**
 * A factory for serializable class
 */
internal object PlanSummaryRowIconCompanionClosure : () -> KSerializer<*> {
    /**
     * The subclasses and subclassSerializers arrays are paired by index, so both must keep the
     * same length and order, and a new icon must be added to both at the same position. Category
     * and Debt use their own serializer() methods. The other eight entries are object serializers,
     * and their names repeat those used by the single-object factories. If two subclasses share a
     * serial name, construction fails.
     */
    override fun invoke(): KSerializer<*> = SealedClassSerializer<PlanSummaryRow.Icon>(
        serialName = "ru.dalretra.mobile.domain.interactor.plan.summary.PlanSummaryRow.Icon",
        baseClass = PlanSummaryRow.Icon::class,
        subclasses = arrayOf(
            PlanSummaryRow.Icon.Category::class, PlanSummaryRow.Icon.ChildCategory::class, PlanSummaryRow.Icon.Debt::class, PlanSummaryRow.Icon.Loans::class, PlanSummaryRow.Icon.OpeningBalance::class, PlanSummaryRow.Icon.Others::class, PlanSummaryRow.Icon.Savings::class, PlanSummaryRow.Icon.Transfer::class, PlanSummaryRow.Icon.Uncategorized::class, PlanSummaryRow.Icon.Unplanned::class
        ),
        subclassSerializers = arrayOf(
            PlanSummaryRow.Icon.Category.serializer(),
            ObjectSerializer("ru.dalretra.mobile.domain.interactor.plan.summary.PlanSummaryRow.Icon.ChildCategory", PlanSummaryRow.Icon.ChildCategory, emptyArray()),
            PlanSummaryRow.Icon.Debt.serializer(),
            ObjectSerializer("ru.dalretra.mobile.domain.interactor.plan.summary.PlanSummaryRow.Icon.Loans", PlanSummaryRow.Icon.Loans, emptyArray()),
            ObjectSerializer("ru.dalretra.mobile.domain.interactor.plan.summary.PlanSummaryRow.Icon.OpeningBalance", PlanSummaryRow.Icon.OpeningBalance, emptyArray()),
            ObjectSerializer("ru.dalretra.mobile.domain.interactor.plan.summary.PlanSummaryRow.Icon.Others", PlanSummaryRow.Icon.Others, emptyArray()),
            ObjectSerializer("ru.dalretra.mobile.domain.interactor.plan.summary.PlanSummaryRow.Icon.Savings", PlanSummaryRow.Icon.Savings, emptyArray()),
            ObjectSerializer("ru.dalretra.mobile.domain.interactor.plan.summary.PlanSummaryRow.Icon.Transfer", PlanSummaryRow.Icon.Transfer, emptyArray()),
            ObjectSerializer("ru.dalretra.mobile.domain.interactor.plan.summary.PlanSummaryRow.Icon.Uncategorized", PlanSummaryRow.Icon.Uncategorized, emptyArray()),
            ObjectSerializer("ru.dalretra.mobile.domain.interactor.plan.summary.PlanSummaryRow.Icon.Unplanned", PlanSummaryRow.Icon.Unplanned, emptyArray())
        ),
        classAnnotations = emptyArray()
    )
}
