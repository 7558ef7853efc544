/*
 * Builds a plain-text send intent that carries the share message and starts it through a system
 * chooser, using the router's activity as the context. It records the calling package. When an
 * activity is found by unwrapping the context, it also records the calling component. Each of
 * these values is written under both the androidx key and the android.support.v4 key.
 */
package ru.dalretra.mobile.presentation.presenter.referrallink

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import kotlinx.coroutines.CoroutineScope

internal class ReferralLinkViewModelOnShareClickedClosure1x1(
    private val viewModel: ReferralLinkViewModel,
    private val shareMessage: String
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val context: Context = viewModel.router.activity
        val intent = Intent().setAction("android.intent.action.SEND")
        intent.putExtra("androidx.core.app.EXTRA_CALLING_PACKAGE", context.packageName)
        intent.putExtra("android.support.v4.app.EXTRA_CALLING_PACKAGE", context.packageName)
        intent.addFlags(524288)
        // Walk the context wrappers to find the hosting activity, if any
        var current = context
        var activity: Activity? = null
        while (current is ContextWrapper) {
            if (current is Activity) {
                activity = current
                break
            }
            // Stepping to baseContext ends the loop once a context is no longer a ContextWrapper,
            // and activity then stays null.
            current = current.baseContext
        }
        // With no activity found, only the calling-activity extras are left out; the rest of the
        // intent is built the same way.
        if (activity != null) {
            val componentName = activity.componentName
            intent.putExtra("androidx.core.app.EXTRA_CALLING_ACTIVITY", componentName)
            intent.putExtra("android.support.v4.app.EXTRA_CALLING_ACTIVITY", componentName)
        }
        intent.setType("text/plain")
        val text: CharSequence = shareMessage
        intent.putExtra("android.intent.extra.TEXT", text)
        intent.setAction("android.intent.action.SEND")
        // Removing the stream extra and the clip data leaves the message text as the only payload
        // of the send.
        intent.removeExtra("android.intent.extra.STREAM")
        intent.setClipData(null)
        // Drop the read URI permission grant flag
        intent.setFlags(intent.flags and 1.inv())
        context.startActivity(Intent.createChooser(intent, null))
    }
}
