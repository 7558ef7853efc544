/*
 * Enumerates seven wizard steps, whose ordinals follow the declared order.
 */
package ru.dalretra.android.domain.interactor.wizard

enum class WizardStep {
    ChooseCurrency,
    Poll,
    Budget,
    Connection,
    SmsParsing,
    Setup,
    Subscription
}
