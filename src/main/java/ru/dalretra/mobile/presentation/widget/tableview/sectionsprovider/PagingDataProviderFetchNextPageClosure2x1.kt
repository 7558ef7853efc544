/*
 * Waits for the view model's fetchNext to finish, then returns an AssistantService built from the
 * owner and 0, where the previous-page closure passes 1.
 */
package ru.dalretra.mobile.presentation.widget.tableview.sectionsprovider

/**
 * Fetches data for the next page.
 */
internal class PagingDataProviderFetchNextPageClosure2x1(
        private val provider: AccountListViewModel,
        private val owner: PagingDataProvider
) {
    suspend operator fun invoke(): AssistantService {
        provider.fetchNext()
        return AssistantService(owner, 0)
    }
}
