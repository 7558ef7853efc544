/*
 * Renders the expired-reminder-marker list screen as a composable function object bound to its
 * activity. It collects the view model's state and draws a column with a top bar, a thin spacer
 * and a lazy list. While markers are selected, a selection toolbar is layered over that top bar.
 * Each button callback is an action object built around the same activity.
 */
package ru.dalretra.android.presentation.view.plan.expiredremindermarkerlist

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import ru.dalretra.android.R
import ru.dalretra.android.presentation.view.theme.NavigationIconType
import ru.dalretra.android.presentation.view.theme.SelectionToolbar
import ru.dalretra.android.presentation.view.theme.ZenTopAppBar
import ru.dalretra.android.presentation.view.theme.ZenTopAppBarDefaults
import ru.dalretra.android.presentation.view.theme.ZenTypography

/**
 * Implements the composable lambda type itself, so an instance can be passed wherever screen
 * content is expected.
 */
internal class ExpiredReminderMarkerListActivityOnCreateClosure2x1(
    private val activity: ExpiredReminderMarkerListActivity
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        // The null initial value stands in until the state flow first emits.
        val state = activity.viewModel.state.collectAsState(null)
        // Nothing is drawn until the first state arrives
        if (state.value == null) {
            return
        }
        Box {
            Column(
                modifier = Modifier.fillMaxSize()
            ) {
                // Box stacks its children, so the selection toolbar is drawn on top of the title
                // bar.
                Box {
                    ZenTopAppBar(
                        title = stringResource(R.string.expiredReminderMarkerList_title),
                        navigationIconType = NavigationIconType.Close,
                        onNavigationIconClick = GoBackAction(activity)
                    )

                    // With 3 selected the toolbar shows "3"; with 0 only the title bar remains.
                    if (state.value!!.selectedMarkerCount > 0) {
                        SelectionToolbar(
                            count = state.value!!.selectedMarkerCount.toString(),
                            onCloseClick = ClearAllAction(activity),
                            onSelectAllClick = RefreshAction(activity),
                            onDeleteClick = ConfirmDeleteAction(activity)
                        )
                    }
                }
                Spacer(modifier = Modifier.height(2.dp))
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    content = ExpiredReminderMarkerListLazyColumn(state, activity)
                )
            }
        }
    }
}
