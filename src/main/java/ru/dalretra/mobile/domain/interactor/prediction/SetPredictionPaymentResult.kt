/*
 * Three flags: paymentSet is fixed, while added and predicted start false and can be set later.
 */
package ru.dalretra.mobile.domain.interactor.prediction

internal data class SetPredictionPaymentResult(val paymentSet: Boolean, var added: Boolean = false, var predicted: Boolean = false)
