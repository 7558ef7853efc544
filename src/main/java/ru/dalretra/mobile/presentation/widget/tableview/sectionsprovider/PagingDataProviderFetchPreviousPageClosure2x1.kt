/*
 * Waits for the view model's fetchPrevious to finish, then returns an AssistantService built from
 * the owner and 1, unlike the next-page closure, which passes 0.
 */
package ru.dalretra.mobile.presentation.widget.tableview.sectionsprovider

/**
 * Fetches the previous page of a data.
 */
internal class PagingDataProviderFetchPreviousPageClosure2x1(
        private val provider: AccountListViewModel,
        private val owner: PagingDataProvider
) {
    suspend operator fun invoke(): AssistantService {
        provider.fetchPrevious()
        return AssistantService(owner, 1)
    }
}
