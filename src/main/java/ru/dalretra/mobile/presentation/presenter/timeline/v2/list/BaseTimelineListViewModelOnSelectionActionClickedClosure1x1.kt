/*
 * Carries out one bulk action on the current selection. It reads the selection's info, stops
 * unless the state is enabled and the action is offered, then branches to open an editor or split
 * screen, update state, or mark operations read.
 */
package ru.dalretra.mobile.presentation.presenter.timeline.v2.list

import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.domain.interactor.timeline.v2.BaseTimelineListInteractor
import ru.dalretra.mobile.domain.model.entity.MoneyObject
import ru.dalretra.mobile.domain.service.timeline.aggregation.timeline.TimelineOperationsAggregation
import unnamed.AddOperationParams
import unnamed.Payee
import unnamed.SelectionState
import unnamed.StateUpdate

internal class BaseTimelineListViewModelOnSelectionActionClickedClosure1x1(
    private val state: SelectionState,
    private val action: TimelineOperationsAggregation.Action,
    private val viewModel: BaseTimelineListViewModel,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // A selection with no info ends the block silently.
        val info = state.info() ?: return
        val operations = info.operations
        val affectedTypes = info.types

        if (!state.isEnabled() || action !in info.actions) {
            // state is disabled or action is not available
            return
        }

        // Branches follow the position of TimelineOperationsAggregation.Action in its enum, not
        // constant names, so reordering that enum sends actions to different branches.
        when (action.ordinal) {
            0 -> {
                // The last flag is true when the info count is 1 or only one operation type is
                // affected.
                viewModel.router().openBulkEdit(operations.toList(), affectedTypes, info.count == 1 || affectedTypes.size == 1)
            }
            1 -> {
                // For example, with two affected types the one listed first in TYPE_ORDER is used;
                // with none, or none found in TYPE_ORDER, OUTCOME is used.
                val baseTimelineListInteractor = viewModel.timelineInteractor as BaseTimelineListInteractor
                // a single selected type wins, otherwise the first one by the interactor's preferred order
                val objectType = affectedTypes.singleOrNull()
                    ?: BaseTimelineListInteractor.TYPE_ORDER.firstOrNull { it in affectedTypes }
                    ?: MoneyObject.Type.OUTCOME

                val date = baseTimelineListInteractor.dateProvider()
                val operationList = operations.toList()
                val payeeTitle = info.payeeTitle
                // A payee holding only the title is attached when the info has one; otherwise the
                // editor gets none.
                val payee = if (payeeTitle != null) Payee(null, payeeTitle) else null

                val params = AddOperationParams(objectType, date, operations = operationList, payee = payee)

                viewModel.router().openOperationEditor(params)
            }
            2 -> {
                viewModel.updateState(StateUpdate(viewModel, 5))
            }
            3 -> {
                val baseTimelineListInteractor = viewModel.timelineInteractor as BaseTimelineListInteractor
                val unreadOperations = baseTimelineListInteractor.markAsRead(state.selection())

                // The selection is updated only after marking finishes, then the affected
                // operations are reported as READ.
                viewModel.updateSelection(SelectionUpdate(viewModel, 1))
                viewModel.showActionResult(TimelineOperationsAggregation.Action.READ, unreadOperations)
            }
            4 -> {
                val baseTimelineListInteractor = viewModel.timelineInteractor as BaseTimelineListInteractor
                val splitData = baseTimelineListInteractor.prepareSplit(state.selection())

                // prepareSplit may return null, and then no split screen opens.
                splitData?.apply { viewModel.router().openSplit(this) }
            }
            else -> throw NoWhenBranchMatchedException()
        }
    }
}
