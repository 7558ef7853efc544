/*
 * Runs one connection attempt from the plugin connection settings screen and applies its outcome
 * to the view model and the screen. It posts a screen action first, then builds connection
 * parameters from the stored connection, the API and the state's refresh flag. Anything the
 * interactor throws is caught as a Failure, so both outcomes go through a single when. On success
 * it updates loading, posts the result, notifies the inbox interactor, sets CONNECTED and closes
 * the activity. On failure it posts an error and then either finishes as CANCELLED, stays silent,
 * shows a dialog or logs the error.
 */
package ru.dalretra.mobile.presentation.presenter.plugin.connectionsettings

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive
import ru.dalretra.android.DalreTra
import ru.dalretra.mobile.domain.plugin.PluginException
import ru.dalretra.mobile.presentation.view.plugin.connectionsettings.PluginConnectionResult
import ru.dalretra.android.R
import unnamed.ActivityHolder
import unnamed.ConnectionParams
import unnamed.ConnectionSettings
import unnamed.ConnectionState
import unnamed.DialogBuilder
import unnamed.DialogClickListener
import unnamed.ErrorAction
import unnamed.ErrorHandler2
import unnamed.ErrorLogger
import unnamed.Failure
import unnamed.PayloadAction
import unnamed.PreferenceItem
import unnamed.RefreshResult
import unnamed.RouteAction
import unnamed.ScreenAction
import unnamed.Success
import unnamed.dispatch

internal class PluginConnectionSettingsViewModelConnectClosure(
    private val viewModel: PluginConnectionSettingsViewModel,
    private val settings: ConnectionSettings,
    private val state: ConnectionState,
    private val preferences: List<PreferenceItem>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.post(ScreenAction(25))
        val connection = settings.connection
        val params = ConnectionParams(
            connection.login,
            connection.password,
            connection.connectionId,
            settings.api,
            state.refresh
        )
        // Any error of the connection attempt is wrapped and handled below
        val result = try {
            // The same preferences list is passed here and later to the inbox interactor, so both
            // calls see the same items.
            Success(viewModel.connectionSettingsInteractor.connect(params, preferences))
        } catch (e: Throwable) {
            Failure(e)
        }
        // If the coroutine was cancelled during connect, this throws and none of the result
        // handling below runs.
        scope.ensureActive()
        when (result) {
            is Success -> {
                val refreshResult = result.value as RefreshResult
                // Analytics are recorded only when at least one item arrived; with an itemCount of
                // 0 the call is skipped, but the connection is still treated as successful.
                if (refreshResult.itemCount > 0) {
                    viewModel.analytics.onDataReceived()
                }
                viewModel.updateLoading(settings, true)
                viewModel.post(PayloadAction(refreshResult, 27))
                viewModel.inboxInteractor.handleConnection(preferences, state.refresh)
                val router = viewModel.viewContext()
                // The result is set before the dispatch and the close, so it is already in place
                // when the activity goes away.
                router.setResult(PluginConnectionResult.Status.CONNECTED)
                router.resultHost.dispatch(ScreenAction(20))
                (viewModel.viewContext().activityHolder as ActivityHolder).close()
            }
            is Failure -> {
                viewModel.updateLoading(settings, false)
                val error = result.error as Throwable
                viewModel.post(ErrorAction(11, error, state))
                // Cancellation ends the screen as CANCELLED only during a refresh; a cancelled
                // attempt with refresh false continues to the checks below.
                if (error is PluginException && error.isCancellation() && state.refresh) {
                    val router = viewModel.viewContext()
                    router.setResult(PluginConnectionResult.Status.CANCELLED)
                    router.resultHost.navigator.navigate(RouteAction(8), ErrorHandler2(12))
                    router.onFinish()
                    return
                }
                // Returns without showing anything when shouldBeShown is false, or later when
                // isSilent is true; only a PluginException that passes both checks gets a dialog.
                if (error is PluginException && !error.shouldBeShown()) {
                    return
                }
                val activityHolder = viewModel.viewContext().activityHolder as ActivityHolder
                if (error is PluginException) {
                    if (error.isSilent()) {
                        return
                    }
                    val builder = DialogBuilder(activityHolder.activity)
                    val dialogParams = builder.params
                    dialogParams.title = error.title()
                    dialogParams.message = error.message
                    // With details, the positive button becomes a plain Close and the negative
                    // button offers an error report carrying this error; without details, there is
                    // only an OK button.
                    if (error.details() != null) {
                        dialogParams.positiveButtonText = dialogParams.context.getText(R.string.close)
                        dialogParams.positiveButtonListener = null
                        builder.setNegativeButton(R.string.zenPlugin_reportError, DialogClickListener(error, 1))
                    } else {
                        builder.setNegativeButton(android.R.string.ok, null)
                    }
                    builder.show()
                    return
                }
                // Errors that are not PluginException are logged rather than shown; the
                // ErrorAction above was still posted for them.
                DalreTra.logException(error)
                ErrorLogger.log("", error.message)
            }
        }
    }
}
