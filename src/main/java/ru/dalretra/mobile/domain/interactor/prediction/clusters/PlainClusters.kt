/*
 * Clusters the given payments directly through the inherited clusterPayments, with no grouping.
 */
package ru.dalretra.mobile.domain.interactor.prediction.clusters

import prediction.OperationTag
import prediction.Payment

class PlainClusters(tag: OperationTag, payments: List<Payment>) : Clusters() {
    init {
        super.setClusters(clusterPayments(selectPayments(tag, payments)))
    }

    /**
     * A hook that passes the input through unchanged.
     */
    protected open fun selectPayments(tag: OperationTag, payments: List<Payment>): List<Payment> {
        return payments
    }
}
