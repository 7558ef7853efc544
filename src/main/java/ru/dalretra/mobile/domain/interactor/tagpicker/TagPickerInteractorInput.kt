package ru.dalretra.mobile.domain.interactor.tagpicker

/**
 * What the tag picker presenter asks of its interactor: the tag lists to show and the changes of
 * the selection, each answered with the cache's list updates.
 */
interface TagPickerInteractorInput {
    /** The tags with the tags of the given transactions selected. */
    suspend fun loadTransactionTags(transactionIds: List<String>): TagPickerCache.Updates

    /** The income and/or outcome tags with the given ids selected. */
    suspend fun loadTags(selectedIds: List<String>, showIncome: Boolean, showOutcome: Boolean): TagPickerCache.Updates

    fun toggleTag(tag: TagPickerItem.Tag): TagPickerCache.Updates

    fun toggleTag(tag: TagPickerItem.TagGroup): TagPickerCache.Updates

    fun selectTag(tag: TagPickerItem.TagGroup): TagPickerCache.Updates

    /** Single choice: tag replaces the selection. */
    fun applyTagSelection(tag: TagPickerItem.Tag): TagPickerCache.Updates

    /** Tags whose title holds text, case ignored. */
    fun search(text: String): List<TagPickerItem.Tag>

    fun getSelectedTags(): List<TagPickerItem.Tag>

    fun dispose()
}

/** Told when the tags change elsewhere, so the picker loads them again. */
interface TagPickerInteractorOutput {
    fun onTagsChanged()
}
