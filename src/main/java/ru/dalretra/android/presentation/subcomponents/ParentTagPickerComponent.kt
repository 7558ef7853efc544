/*
 * Creates the parent tag picker's interactor and view model; the interactor runs on the background
 * context the caller passes in, while the view model is bound to the coroutine scope held by this
 * component.
 */
package ru.dalretra.android.presentation.subcomponents

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.domain.interactor.parenttagpicker.ParentTagPickerInteractor
import ru.dalretra.mobile.domain.interactor.parenttagpicker.ParentTagPickerInteractor2 as ParentTagPickerUseCase
import ru.dalretra.mobile.domain.model.Repository
import ru.dalretra.mobile.presentation.presenter.parenttagpicker.ParentTagPickerViewModel

class ParentTagPickerComponent(private val scope: CoroutineScope) {

    fun createInteractor(
        repository: Repository,
        backgroundContext: CoroutineContext
    ): ParentTagPickerUseCase {
        return ParentTagPickerInteractor(repository, backgroundContext)
    }

    /**
     * Every view model created here receives the same scope that was given to the constructor.
     */
    fun createViewModel(interactor: ParentTagPickerUseCase): ParentTagPickerViewModel {
        return ParentTagPickerViewModel(interactor, scope)
    }
}
