package ru.dalretra.mobile.domain.interactor.tagpicker

// Sort key for the full tag list: the tag title
internal object TagPickerCacheFullListClosure4 : (TagPickerItem.Tag) -> Comparable<*>? {
    /**
     * A null title is returned as a null key; ordering of those depends on the caller's
     * comparator.
     */
    override fun invoke(it: TagPickerItem.Tag): Comparable<*>? = it.title
}
