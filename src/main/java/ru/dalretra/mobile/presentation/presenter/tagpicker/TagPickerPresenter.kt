package ru.dalretra.mobile.presentation.presenter.tagpicker

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import ru.dalretra.mobile.domain.interactor.tagpicker.TagPickerCache
import ru.dalretra.mobile.domain.interactor.tagpicker.TagPickerInteractorInput
import ru.dalretra.mobile.domain.interactor.tagpicker.TagPickerInteractorOutput
import ru.dalretra.mobile.domain.interactor.tagpicker.TagPickerItem

/**
 * The tag picker: the full tag list (groups, the expanded group's children) goes to the view's
 * recent/grouped list, the selection to its tags/filtered list; apply hands the selection over.
 */
class TagPickerPresenter(
    val interactor: TagPickerInteractorInput,
    private val scope: CoroutineScope,
) : TagPickerPresenter2, TagPickerInteractorOutput {

    var view: TagPickerView? = null

    private var multipleChoice = true
    private var transactionIds: List<String>? = null
    private var showIncome = true
    private var showOutcome = true

    override fun onTagsSelected(tags: Array<String>) {
        transactionIds = tags.toList()
        scope.launch { showLoaded(interactor.loadTransactionTags(tags.toList())) }
    }

    override fun onFiltersChanged(showReal: Boolean, tags: Array<String>, includeOut: Boolean, includeNoCode: Boolean) {
        multipleChoice = showReal
        showIncome = includeOut
        showOutcome = includeNoCode
        transactionIds = null
        load(tags.toList())
    }

    private fun load(selectedIds: List<String>) {
        scope.launch { showLoaded(interactor.loadTags(selectedIds, showIncome, showOutcome)) }
    }

    private fun showLoaded(updates: TagPickerCache.Updates) {
        updates.fullList?.let { view?.showRecentTags(it) }
        updates.shortList?.let { view?.showTags(it) }
    }

    private fun show(updates: TagPickerCache.Updates) {
        val full = updates.fullList
        if (full != null) {
            val batch = updates.fullListBatch
            if (batch != null) view?.showGroupedTags(full, batch) else view?.showRecentTags(full)
        }
        val short = updates.shortList
        if (short != null) {
            val batch = updates.shortListBatch
            if (batch != null) view?.showFilteredTags(short, batch) else view?.showTags(short)
        }
    }

    override fun onTagToggled(tag: TagPickerItem.Tag, withChildren: Boolean) {
        show(if (multipleChoice) interactor.toggleTag(tag) else interactor.applyTagSelection(tag))
    }

    /** Adds the picked tags in multiple choice; nothing picked is told to the user. */
    override fun onAddTag() {
        val selected = interactor.getSelectedTags()
        if (selected.isEmpty()) view?.showNoTags() else view?.showSelectedTags(selected)
    }

    override fun onTagRemoved(tag: TagPickerItem.Tag) {
        if (tag.selected) show(interactor.toggleTag(tag))
    }

    /**
     * The text is a tag id (a tag just created) or a title: the tags are loaded again and the
     * matching tag is selected.
     */
    override fun onSearchChanged(userText: String) {
        if (userText.isBlank()) return
        scope.launch {
            val selected = interactor.getSelectedTags().map { it.id }
            showLoaded(interactor.loadTags(selected, showIncome, showOutcome))
            val match = interactor.search(userText).firstOrNull()
                ?: interactor.search("").firstOrNull { it.id == userText }
            if (match != null && !match.selected) onTagToggled(match, false)
        }
    }

    override fun onSelectionChanged(currentGroup: TagPickerItem.TagGroup) {
        show(if (multipleChoice) interactor.toggleTag(currentGroup) else interactor.selectTag(currentGroup))
    }

    override fun onApply() {
        view?.showSelectedTags(interactor.getSelectedTags())
    }

    override fun onDestroy() {
        interactor.dispose()
        view = null
    }

    override fun onTagsChanged() {
        val ids = transactionIds
        if (ids != null) {
            scope.launch { showLoaded(interactor.loadTransactionTags(ids)) }
        } else {
            load(interactor.getSelectedTags().map { it.id })
        }
    }
}
