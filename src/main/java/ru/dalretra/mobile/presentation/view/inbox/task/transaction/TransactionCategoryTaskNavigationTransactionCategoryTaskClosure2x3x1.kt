/*
 * Handles each event a transaction category task emits, turning it into navigation or a snackbar
 * message. Finish and open-destination events go to taskNavStack, while the tag picker is opened
 * on navStack. The tag picker is configured for single selection without confirmation and takes
 * its type, selected tags and allowEmpty flag from the event. An open-destination event wraps its
 * id in a one-entry NavEntryList. Since invoke suspends, a message event holds the caller until
 * showSnackbar returns, which happens once the snackbar is dismissed or its action is performed.
 */
package ru.dalretra.mobile.presentation.view.inbox.task.transaction

import androidx.compose.material3.SnackbarHostState
import ru.dalretra.mobile.presentation.presenter.tagpicker.TagPickerViewModel
import unnamed.DestinationEntry
import unnamed.FinishDestination
import unnamed.FinishEvent
import unnamed.NavEntry
import unnamed.NavEntryList
import unnamed.NavStack
import unnamed.NavigationCallback
import unnamed.NavigationOptions
import unnamed.OpenDestinationEvent
import unnamed.OpenTagPickerEvent
import unnamed.ShowMessageEvent
import unnamed.TagPickerConfig
import unnamed.TagPickerDestination
import unnamed.TransactionCategoryTaskEvent

/**
 * onBack is never called here directly. It is only handed to the finish navigation inside a
 * NavigationCallback.
 */
internal class TransactionCategoryTaskNavigationTransactionCategoryTaskClosure2x3x1(
    private val taskNavStack: NavStack,
    private val navStack: NavStack,
    private val snackbarHostState: SnackbarHostState,
    private val onBack: () -> Unit,
) : suspend (TransactionCategoryTaskEvent) -> Unit {
    override suspend fun invoke(event: TransactionCategoryTaskEvent) {
        // Each branch handles one event type. Event types without a branch here are not acted on.
        when (event) {
            is FinishEvent -> taskNavStack.navigator.navigate(
                FinishDestination.Default,
                NavigationCallback(8, onBack),
            )
            is OpenTagPickerEvent -> navStack.navigator.navigate(
                TagPickerDestination(
                    TagPickerConfig(
                        selectionMode = TagPickerViewModel.Mode.SINGLE_SELECTION_WITHOUT_CONFIRMATION,
                        type = event.type,
                        selectedTags = event.selectedTags,
                        allowEmpty = event.allowEmpty,
                    ),
                    5,
                ),
                NavigationOptions(8),
            )
            is OpenDestinationEvent -> taskNavStack.navigator.navigate(
                NavEntryList(10, arrayOf<NavEntry>(DestinationEntry(event.id))),
                NavigationOptions(9),
            )
            is ShowMessageEvent -> snackbarHostState.showSnackbar(event.message)
        }
    }
}
