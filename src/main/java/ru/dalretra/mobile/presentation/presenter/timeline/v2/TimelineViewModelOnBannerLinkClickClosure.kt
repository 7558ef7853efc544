/*
 * Resolves a banner link through the specials service in a coroutine. It opens the resolved URI
 * with an ACTION_VIEW intent, or shows the server-error message when the result is not a
 * RefreshResult.
 */
package ru.dalretra.mobile.presentation.presenter.timeline.v2

import android.content.Intent
import android.net.Uri
import kotlinx.coroutines.CoroutineScope
import ru.dalretra.android.R
import unnamed.Messages
import unnamed.RefreshResult

internal class TimelineViewModelOnBannerLinkClickClosure(
    private val viewModel: TimelineViewModel,
    private val link: String,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // Any other result, including null, falls to the error message.
        when (val result = viewModel.specialsService.resolveLink(link)) {
            is RefreshResult -> viewModel.view.host.context.startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse(result.value),
                ),
            )
            else -> Messages.show(null, viewModel.view.host.context.getString(R.string.addUser_serverError))
        }
    }
}
