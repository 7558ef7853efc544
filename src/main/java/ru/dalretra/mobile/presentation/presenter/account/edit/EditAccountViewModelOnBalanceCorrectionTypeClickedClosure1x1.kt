/*
 * Opens the balance correction screen for the edited account. Run as a suspend block, it converts
 * the editable account's correction type to the domain enum and navigates through the router's
 * sync settings router.
 */
package ru.dalretra.mobile.presentation.presenter.account.edit

import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.domain.model.entity.Account
import unnamed.ActionCallback
import unnamed.BalanceCorrectionEvent
import unnamed.BalanceCorrectionRequest
import unnamed.EditableAccount

internal class EditAccountViewModelOnBalanceCorrectionTypeClickedClosure1x1(
    private val viewModel: EditAccountViewModel,
    private val account: EditableAccount,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val router = viewModel.router
        // The account's correction type is matched by its position
        val accountType = when (account.balanceCorrectionType.ordinal) {
            // Ordinals 0 to 3 map in order to these four values. Any other ordinal throws
            // NoWhenBranchMatchedException, so a new constant on the editable type needs its own
            // branch here.
            0 -> Account.BalanceCorrectionType.CREATE_CORRECTION
            1 -> Account.BalanceCorrectionType.UPDATE_BALANCE
            2 -> Account.BalanceCorrectionType.REQUEST
            3 -> Account.BalanceCorrectionType.DISABLED
            else -> throw NoWhenBranchMatchedException()
        }
        val syncSettingsRouter = router.syncSettingsRouter
        // The account id comes from the router's account details, not from the edited account, and
        // the type is sent as its toString() text.
        val request = BalanceCorrectionRequest(null, router.accountDetails.accountId, accountType.toString(), 5)
        syncSettingsRouter.navigation.navigate(BalanceCorrectionEvent(request, 0), ActionCallback(15))
    }
}
