/*
 * Creates the tag picker interactor, which uses the suggester, and the tag picker presenter, which
 * gets the view and scope held here and becomes the interactor's output.
 */
package ru.dalretra.android.presentation.subcomponents

import app.changes.EventBus
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.domain.interactor.tagpicker.TagPickerInteractor
import ru.dalretra.mobile.domain.interactor.tagpicker.TagPickerInteractorInput
import ru.dalretra.mobile.domain.model.Repository
import ru.dalretra.mobile.presentation.presenter.tagpicker.TagPickerPresenter
import ru.dalretra.mobile.presentation.presenter.tagpicker.TagPickerPresenter2 as TagPickerPresenterInput
import ru.dalretra.mobile.presentation.presenter.tagpicker.TagPickerView
import app.suggest.Suggester

class TagPickerSubcomponent(
    private val view: TagPickerView,
    private val scope: CoroutineScope,
) {
    fun createTagPickerInteractor(
        repository: Repository,
        suggestService: Suggester,
        backgroundContext: CoroutineContext,
        eventBus: EventBus,
    ): TagPickerInteractorInput = TagPickerInteractor(
        repository = repository,
        suggestService = suggestService,
        backgroundContext = backgroundContext,
        eventBus = eventBus,
    )

    /**
     * The presenter is returned as TagPickerPresenter2, imported as TagPickerPresenterInput. The
     * output is set only when the interactor is a TagPickerInteractor; any other
     * TagPickerInteractorInput is left unlinked.
     */
    fun createTagPickerPresenter(interactor: TagPickerInteractorInput): TagPickerPresenterInput = TagPickerPresenter(
        interactor = interactor,
        scope = scope
    ).also {
        it.view = view
        (interactor as? TagPickerInteractor)?.output = it
    }
}
