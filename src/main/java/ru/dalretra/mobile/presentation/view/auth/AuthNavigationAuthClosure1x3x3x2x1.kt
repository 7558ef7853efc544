/*
 * Callback that parses WebLinks.primaryLinkUrl into a Uri and starts an ACTION_VIEW intent for it
 * through the context held by the link opener.
 */
package ru.dalretra.mobile.presentation.view.auth

import android.content.Intent
import android.net.Uri
import unnamed.LinkOpener
import unnamed.WebLinks

internal class AuthNavigationAuthClosure1x3x3x2x1(private val receiver: LinkOpener) : Function0<Unit> {
    override fun invoke() {
        receiver.context.startActivity(
            Intent(
                "android.intent.action.VIEW",
                Uri.parse(WebLinks.primaryLinkUrl.value)
            )
        )
    }
}
