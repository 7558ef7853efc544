/*
 * Turns each PayeeCategoryTaskEffect into a UI action: a Message effect shows a snackbar, and
 * every other effect pushes an operation onto one of two navigators. Payee selection uses the
 * shared navStack, while Edit, Back and Transactions use taskNavStack. Because invoke suspends and
 * showSnackbar suspends until the snackbar is dismissed, a Message effect keeps the caller waiting
 * until then. The Back branch passes onBack inside an ActionCallback, so the owner's back handler
 * travels with the BACK operation.
 */
package ru.dalretra.mobile.presentation.view.inbox.task.payee

import androidx.compose.material3.SnackbarHostState
import ru.dalretra.mobile.presentation.presenter.tagpicker.TagPickerViewModel
import unnamed.ActionCallback
import unnamed.EditOperation
import unnamed.NavScreen
import unnamed.Navigator
import unnamed.PayeeCategoryTaskEffect
import unnamed.ScreensOperation
import unnamed.StackCallback
import unnamed.StackOperations
import unnamed.TagPickerArgs
import unnamed.TagPickerOperation
import unnamed.TaskEditArgs
import unnamed.TransactionsFilter

/**
 * PayeeCategoryTask effect handler.
 *
 * @param taskNavStack The task navigation stack.
 * @param navStack The common navigation stack.
 * @param snackbarHostState The snackbar host state.
 * @param onBack The on back callback.
 */
internal class PayeeCategoryTaskNavigationPayeeCategoryTaskClosure2x3x1(
    private val taskNavStack: Navigator,
    private val navStack: Navigator,
    private val snackbarHostState: SnackbarHostState,
    private val onBack: () -> Unit
) : suspend (PayeeCategoryTaskEffect) -> Unit {

    /**
     * Handle the [effect].
     *
     * @param effect The effect.
     */
    override suspend fun invoke(effect: PayeeCategoryTaskEffect) {
        // Each branch reads only its own subtype's fields: message, items, title with selection,
        // or payeeId.
        when (effect) {
            is PayeeCategoryTaskEffect.Message -> snackbarHostState.showSnackbar(
                message = effect.message
            )

            is PayeeCategoryTaskEffect.PayeeSelection -> {
                // Unlike the other navigation effects, selection is pushed onto navStack rather
                // than taskNavStack. The picker opens in single-selection mode without
                // confirmation, with no preselected item, isEditable set to false, and
                // effect.items passed through unchanged.
                navStack.stack.push(
                    TagPickerOperation(
                        TagPickerArgs(
                            mode = TagPickerViewModel.Mode.SINGLE_SELECTION_WITHOUT_CONFIRMATION,
                            selected = null,
                            items = effect.items,
                            isEditable = false
                        ),
                        1
                    ),
                    StackCallback(4)
                )
            }

            is PayeeCategoryTaskEffect.Edit -> taskNavStack.stack.push(
                EditOperation(
                    TaskEditArgs(
                        title = effect.title,
                        selection = effect.selection
                    ),
                    29
                ),
                StackCallback(5)
            )

            is PayeeCategoryTaskEffect.Back -> taskNavStack.stack.push(
                StackOperations.BACK,
                ActionCallback(1, onBack)
            )

            is PayeeCategoryTaskEffect.Transactions -> {
                // Transactions pushes a one-element screen array holding a TransactionsFilter
                // built from effect.payeeId.
                taskNavStack.stack.push(
                    ScreensOperation(5, arrayOf<NavScreen>(TransactionsFilter(effect.payeeId))),
                    StackCallback(6)
                )
            }
        }
    }
}
