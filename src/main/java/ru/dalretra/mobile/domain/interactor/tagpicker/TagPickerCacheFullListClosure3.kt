package ru.dalretra.mobile.domain.interactor.tagpicker

// Sort key for the full tag list: the parent tag id
internal object TagPickerCacheFullListClosure3 : (TagPickerItem.Tag) -> Comparable<*>? {
    /**
     * A null parent is returned as a null key, so top-level tags carry no parent id here.
     */
    override fun invoke(it: TagPickerItem.Tag): Comparable<*>? = it.parent
}
