/*
 * Supplies the kotlinx.serialization serializer for sealed FactOperationVO, covering its Debt,
 * Transaction2 and Transfer subclasses.
 */
package ru.dalretra.mobile.domain.interactor.plan.summary

import kotlinx.serialization.KSerializer
import kotlinx.serialization.SealedClassSerializer

internal object FactOperationVOCompanionClosure : (() -> KSerializer<FactOperationVO>) {
    /**
     * Each call builds a new SealedClassSerializer; the class array and serializer array pair up
     * by position, so both must list subclasses in the same order.
     */
    override fun invoke(): KSerializer<FactOperationVO> =
        SealedClassSerializer(
            "ru.dalretra.mobile.domain.interactor.plan.summary.FactOperationVO",
            FactOperationVO::class,
            arrayOf(
                FactOperationVO.Debt::class,
                FactOperationVO.Transaction2::class,
                FactOperationVO.Transfer::class
            ),
            arrayOf(
                FactOperationVO.Debt.serializer(),
                FactOperationVO.Transaction2.serializer(),
                FactOperationVO.Transfer.serializer()
            ),
            emptyArray()
        )
}
