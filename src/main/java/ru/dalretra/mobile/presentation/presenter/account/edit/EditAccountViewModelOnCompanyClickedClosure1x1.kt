/*
 * Opens company selection through the router's navigator, passing the id of the edited account's
 * current company.
 */
package ru.dalretra.mobile.presentation.presenter.account.edit

import kotlinx.coroutines.CoroutineScope
import unnamed.ActionCallback
import unnamed.CompanyEvent
import unnamed.CompanySelection
import unnamed.CompanyState

internal class EditAccountViewModelOnCompanyClickedClosure1x1(
    private val viewModel: EditAccountViewModel,
    private val state: CompanyState?,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val router = viewModel.router
        // This is null when the state, its account or its company is missing, and the request is
        // still sent with a null id.
        val selectedCompanyId = state?.account?.company?.id
        val navigator = router.navigator
        navigator.navigation.navigate(CompanyEvent(CompanySelection(selectedCompanyId), 19), ActionCallback(16))
    }
}
