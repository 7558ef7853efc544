/*
 * Builds the serializer for the sealed PlannedOperationVO type, pairing each of its three
 * subclasses with its own serializer so encoding and decoding go by the concrete type. The
 * subclass and serializer arrays are matched by position, so a new subclass needs an entry in both
 * at the same index.
 */
package ru.dalretra.mobile.domain.interactor.plan.calendar

import kotlinx.serialization.KSerializer
import kotlinx.serialization.SealedClassSerializer

internal object PlannedOperationVOCompanionClosure : () -> KSerializer<PlannedOperationVO> {
    // the constructor that takes class annotations is internal to the library
    @Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
    override fun invoke(): KSerializer<PlannedOperationVO> = SealedClassSerializer(
        serialName = "ru.dalretra.mobile.domain.interactor.plan.calendar.PlannedOperationVO",
        baseClass = PlannedOperationVO::class,
        subclasses = arrayOf(
            PlannedOperationVO.PlannedDebtVO::class,
            PlannedOperationVO.PlannedTransactionVO::class,
            PlannedOperationVO.PlannedTransferVO::class
        ),
        subclassSerializers = arrayOf(
            PlannedOperationVO.PlannedDebtVO.PlannedDebtVOSerializer,
            PlannedOperationVO.PlannedTransactionVO.PlannedTransactionVOSerializer,
            PlannedOperationVO.PlannedTransferVO.PlannedTransferVOSerializer
        ),
        emptyArray()
    )
}
