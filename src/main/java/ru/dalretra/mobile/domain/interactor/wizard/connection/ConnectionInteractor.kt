package ru.dalretra.mobile.domain.interactor.wizard.connection

import ru.dalretra.mobile.data.preferences.OnboardingConnectionStepVariant

interface ConnectionInteractor {
    suspend fun isBankConnected(): Boolean

    suspend fun loadVariant(): OnboardingConnectionStepVariant

    suspend fun syncAccounts()
}
