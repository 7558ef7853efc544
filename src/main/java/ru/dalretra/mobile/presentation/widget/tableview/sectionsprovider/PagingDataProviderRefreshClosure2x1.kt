package ru.dalretra.mobile.presentation.widget.tableview.sectionsprovider

/**
 * Reloads the data around the given key, or around the item's key when no key is given.
 */
internal class PagingDataProviderRefreshClosure2x1(
        private val provider: AccountListViewModel,
        private val key: Comparable<*>?,
        private val owner: PagingDataProvider,
        private val item: Any,
        private val itemIndexPredicate: (Any?) -> Boolean,
        private val index: Int,
        private val pagingData: Any
) {
    suspend operator fun invoke(): InboxInteractor {
        // An explicit key wins; only a null key falls back to the key selected from the item.
        val key = this@PagingDataProviderRefreshClosure2x1.key ?: owner.keySelector(item)
        @Suppress("UNCHECKED_CAST")
        provider.fetchAround(key as Comparable<Any>, owner.reverseOrder, 100)
        // Passes the original key, still null when the fallback was used, rather than the resolved
        // one.
        return InboxInteractor(this@PagingDataProviderRefreshClosure2x1.key, itemIndexPredicate, owner, index, pagingData)
    }
}
