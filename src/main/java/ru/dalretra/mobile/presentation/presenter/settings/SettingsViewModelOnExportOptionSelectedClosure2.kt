/*
 * Runs an export for the chosen option and wraps the outcome in Success or Failure, then either
 * shows the export on the main thread or emits an error message.
 */
package ru.dalretra.mobile.presentation.presenter.settings

import kotlinx.coroutines.CoroutineScope
import ru.dalretra.android.DalreTra
import ru.dalretra.mobile.domain.interactor.settings.SettingsInteractorInput
import unnamed.ExportErrorMessage
import unnamed.Failure
import unnamed.Result
import unnamed.Success

/**
 * Пользователь выбрал вариант экспорта.
 */
internal class SettingsViewModelOnExportOptionSelectedClosure2(
    private val viewModel: SettingsViewModel,
    private val option: SettingsInteractorInput.ExportOptions
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // Any Exception from export becomes a Failure and is not rethrown to the calling
        // coroutine.
        val result: Result = try {
            Success(viewModel.settingsInteractor.export(option))
        } catch (ex: Exception) {
            Failure(ex)
        }
        when (result) {
            is Success -> {
                val exportRouter = viewModel.router().exportRouter
                // The success value is read as the file path handed to the export router.
                val filePath = result.value as String
                // The router call is posted to the main thread instead of running on this
                // coroutine's thread.
                DalreTra.runOnMainThread { exportRouter.showExport(filePath) }
            }

            is Failure -> {
                // On failure the exception text is not shown; the user gets a message formatted
                // from a fixed resource key.
                viewModel.messages.tryEmit(ExportErrorMessage(viewModel.resources.format("export_in_csv_export_error")))
            }
        }
    }
}
