/*
 * Holds a cluster's sum together with its mutable list of payments.
 */
package ru.dalretra.mobile.domain.interactor.prediction.clusters

import prediction.Payment

data class SumCluster(val sum: Double, val payments: MutableList<Payment>)
