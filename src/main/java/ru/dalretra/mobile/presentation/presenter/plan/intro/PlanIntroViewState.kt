/*
 * Immutable screen state, where copy toggles isLoading and keeps the other fields.
 */
package ru.dalretra.mobile.presentation.presenter.plan.intro

data class PlanIntroViewState(val offerSubscription: Boolean,
                              val subscriptionText: String,
                              val isLoading: Boolean)
