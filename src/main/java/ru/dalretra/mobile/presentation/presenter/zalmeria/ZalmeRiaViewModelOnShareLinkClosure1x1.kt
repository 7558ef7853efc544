/*
 * Opens the system chooser to share a status's link as plain text, starting it from the router's
 * Android context. The send intent is tagged with the caller's package and, through the extension
 * helper, the nearest wrapped activity. It is then stripped of any stream, clip data or read grant
 * before being wrapped in a chooser.
 */
package ru.dalretra.mobile.presentation.presenter.zalmeria

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import kotlinx.coroutines.CoroutineScope
import unnamed.ShareLinkStatus

internal class ZalmeRiaViewModelOnShareLinkClosure1x1(
    private val viewModel: ZalmeRiaViewModel,
    private val status: ShareLinkStatus,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(coroutineScope: CoroutineScope) {
        val androidContext = viewModel.router.context
        val link = status.link
        var intent = Intent().apply {
            action = Intent.ACTION_SEND
            this.putExtra("androidx.core.app.EXTRA_CALLING_PACKAGE", androidContext.packageName)
            this.putExtra("android.support.v4.app.EXTRA_CALLING_PACKAGE", androidContext.packageName)
            // Opens the share flow as a separate document task.
            addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT)
            addPrivateDataToIntent(androidContext)
        }
        intent.type = "text/plain"
        intent.putExtra(Intent.EXTRA_TEXT, link as CharSequence)
        intent.setAction("android.intent.action.SEND")
        // Clearing the stream, the clip data and the read-grant flag leaves only the text extra,
        // so no content URI permission goes out with the share.
        intent.removeExtra("android.intent.extra.STREAM")
        intent.clipData = null
        intent.setFlags(intent.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION.inv())

        intent = Intent.createChooser(intent, null)
        // Android requires the new-task flag when an activity is started from a context that is
        // not an activity, such as the application.
        if (androidContext !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }

        androidContext.startActivity(intent)
    }

    // Adds the calling activity, if the context wraps one.
    private fun Intent.addPrivateDataToIntent(androidContext: Context) {
        var callingActivity: ComponentName? = null
        var context = androidContext
        // Unwraps wrapper contexts until an activity is found or the chain ends at a context that
        // is not a wrapper.
        while (context is ContextWrapper) {
            if (context is Activity) {
                callingActivity = context.componentName
                break
            }
            context = context.baseContext
        }
        if (callingActivity != null) {
            this.putExtra("androidx.core.app.EXTRA_CALLING_ACTIVITY", callingActivity)
            this.putExtra("android.support.v4.app.EXTRA_CALLING_ACTIVITY", callingActivity)
        }
    }
}
