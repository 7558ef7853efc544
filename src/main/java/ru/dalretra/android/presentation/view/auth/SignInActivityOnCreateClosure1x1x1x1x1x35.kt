/*
 * Opens the terms URL with an ACTION_VIEW intent, reading the URL from the host resolver at click
 * time rather than when the closure is built.
 */
package ru.dalretra.android.presentation.view.auth

import android.content.Intent
import android.net.Uri
import ru.dalretra.android.infrastructure.network.NetworkHosts

internal class SignInActivityOnCreateClosure1x1x1x1x1x35(private val activity: SignInActivity) : () -> Unit {
    override fun invoke() {
        activity.startActivity(
            Intent(
                Intent.ACTION_VIEW,
                Uri.parse(NetworkHosts.hostResolver.termsUrl.value)
            )
        )
    }
}
