/*
 * Suspend block that builds the screen's first state from the arguments it was created with.
 * Missing values come from the balance diff or from interactor lookups, and the result is pushed
 * to the view model as a single update.
 */
package ru.dalretra.mobile.presentation.presenter.pendingbalancediffinfo

import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.domain.model.entity.Account
import unnamed.AccountBalanceDiff
import unnamed.BalanceCorrectionTypeParser
import unnamed.ViewStateUpdate

internal class PendingBalanceDiffInfoViewModelOnCreateClosure(
    private val accountId: String?,
    private val accountBalanceDiff: AccountBalanceDiff?,
    private val accountTitle: String?,
    private val balanceCorrectionType: String?,
    private val viewModel: PendingBalanceDiffInfoViewModel
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // Missing arguments are taken from the balance diff, then loaded through the interactor
        val resolvedAccountId = accountId ?: accountBalanceDiff?.accountId
        // The interactor is queried only when neither the argument nor the diff supplies a title
        // and an account id was resolved. Otherwise the title stays null.
        val resolvedAccountTitle = accountTitle ?: accountBalanceDiff?.title ?: resolvedAccountId?.let {
            viewModel.interactor.getAccountTitle(it)
        }
        // With no type string and no resolved account id, the type falls back to REQUEST.
        val type = balanceCorrectionType
            ?.let { BalanceCorrectionTypeParser.parse(it) }
            ?: resolvedAccountId?.let { viewModel.interactor.getBalanceCorrectionType(it) }
            ?: Account.BalanceCorrectionType.REQUEST
        viewModel.updateState(
            ViewStateUpdate(
                resolvedAccountId,
                resolvedAccountTitle,
                type,
                accountBalanceDiff,
                22
            )
        )
    }
}
