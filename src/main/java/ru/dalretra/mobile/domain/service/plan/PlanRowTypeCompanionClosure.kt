/*
 * Builds the polymorphic serializer for the sealed PlanRow.Type hierarchy each time it is invoked,
 * pairing every subclass with a serializer that writes it under its fully qualified serial name.
 * The suppressions at file level allow direct use of the internal ObjectSerializer, and the opt-in
 * covers SealedClassSerializer.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:OptIn(InternalSerializationApi::class)

package ru.dalretra.mobile.domain.service.plan

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SealedClassSerializer
import kotlinx.serialization.internal.ObjectSerializer

/**
 * Implements a no-argument function type, so the object itself acts as the serializer factory.
 */
private object PlanRowTypeCompanionClosure : () -> KSerializer<Any> {
    /**
     * The two arrays are matched by position, so both must list the same seven types in the same
     * order. The five singleton objects use ObjectSerializer with no annotations, while Tag and
     * Transfer supply their own serializers. The unchecked cast widens the result to
     * KSerializer<Any>.
     */
    override fun invoke(): KSerializer<Any> = SealedClassSerializer(
        serialName = "ru.dalretra.mobile.domain.service.plan.PlanRow.Type",
        baseClass = PlanRow.Type::class,
        subclasses = arrayOf(
            PlanRow.Type.Debts::class,
            PlanRow.Type.ExchangeDifference::class,
            PlanRow.Type.Loans::class,
            PlanRow.Type.Savings::class,
            PlanRow.Type.Tag::class,
            PlanRow.Type.TagTotal::class,
            PlanRow.Type.Transfer::class
        ),
        subclassSerializers = arrayOf(
            ObjectSerializer(
                "ru.dalretra.mobile.domain.service.plan.PlanRow.Type.Debts",
                PlanRow.Type.Debts,
                emptyArray()
            ),
            ObjectSerializer(
                "ru.dalretra.mobile.domain.service.plan.PlanRow.Type.ExchangeDifference",
                PlanRow.Type.ExchangeDifference,
                emptyArray()
            ),
            ObjectSerializer(
                "ru.dalretra.mobile.domain.service.plan.PlanRow.Type.Loans",
                PlanRow.Type.Loans,
                emptyArray()
            ),
            ObjectSerializer(
                "ru.dalretra.mobile.domain.service.plan.PlanRow.Type.Savings",
                PlanRow.Type.Savings,
                emptyArray()
            ),
            PlanRow.Type.Tag.TagSerializer,
            ObjectSerializer(
                "ru.dalretra.mobile.domain.service.plan.PlanRow.Type.TagTotal",
                PlanRow.Type.TagTotal,
                emptyArray()
            ),
            PlanRow.Type.Transfer.TransferSerializer
        ),
        classAnnotations = emptyArray()
    ) as KSerializer<Any>
}
