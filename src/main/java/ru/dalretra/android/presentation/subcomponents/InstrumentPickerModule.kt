/*
 * Builds the instrument picker interactor and its view model. The interactor gets the repository
 * through a lambda that yields null while SessionCache has no current user. The view model runs in
 * the coroutine scope given to this module.
 */
package ru.dalretra.android.presentation.subcomponents

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import ru.dalretra.android.support.SessionCache
import ru.dalretra.mobile.domain.interactor.instrumentpicker.InstrumentPickerInteractor
import ru.dalretra.mobile.domain.interactor.instrumentpicker.InstrumentPickerInteractor2
import ru.dalretra.mobile.domain.model.Repository
import ru.dalretra.mobile.presentation.LocalizedStrings
import ru.dalretra.mobile.presentation.presenter.instrumentpicker.InstrumentPickerViewModel

class InstrumentPickerModule(private val scope: CoroutineScope) {

    fun provideInstrumentPickerInteractor(repository: Repository, resources: LocalizedStrings,
                                          backgroundContext: CoroutineContext): InstrumentPickerInteractor2 {
        // The session check sits inside the lambda, so it is made each time the interactor calls
        // it and not once here.
        return InstrumentPickerInteractor({
            if (SessionCache.getCurrentUser() != null) repository else null
        }, resources, backgroundContext)
    }

    fun provideInstrumentPickerViewModel(interactor: InstrumentPickerInteractor2): InstrumentPickerViewModel {
        return InstrumentPickerViewModel(interactor, scope)
    }
}
