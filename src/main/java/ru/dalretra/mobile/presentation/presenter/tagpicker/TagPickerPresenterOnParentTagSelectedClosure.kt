/*
 * Runs as a suspend block inside a coroutine scope and passes a chosen parent tag group to the
 * presenter's interactor. The group is toggled when several tags may be picked and selected
 * otherwise.
 */
package ru.dalretra.mobile.presentation.presenter.tagpicker

import kotlinx.coroutines.CoroutineScope

import ru.dalretra.mobile.domain.interactor.tagpicker.TagPickerItem

internal class TagPickerPresenterOnParentTagSelectedClosure(
    private val multipleChoice: Boolean,
    private val presenter: TagPickerPresenter,
    private val tag: TagPickerItem.TagGroup
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        if (multipleChoice) {
            presenter.interactor.toggleTag(tag)
        } else {
            presenter.interactor.selectTag(tag)
        }
    }
}
