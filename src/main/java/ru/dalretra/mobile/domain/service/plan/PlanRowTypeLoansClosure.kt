/*
 * Returns a new serializer for the singleton PlanRow.Type.Loans, using its fully qualified serial
 * name and no annotations; the suppression permits the internal ObjectSerializer.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package ru.dalretra.mobile.domain.service.plan

import kotlinx.serialization.KSerializer
import kotlinx.serialization.internal.ObjectSerializer

private object PlanRowTypeLoansClosure : () -> KSerializer<Any> {
    override fun invoke(): KSerializer<Any> = ObjectSerializer(
        "ru.dalretra.mobile.domain.service.plan.PlanRow.Type.Loans",
        PlanRow.Type.Loans,
        emptyArray()
    )
}
