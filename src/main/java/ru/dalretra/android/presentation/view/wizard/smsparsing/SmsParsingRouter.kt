/*
 * Turns the end of SMS parsing setup into an SMS permission request on the host activity and
 * publishes the outcome as a StateFlow for the wizard fragment to collect. onSmsParsingDone asks
 * the activity's permissions delegate for the permission, and both callback paths go through
 * updatePermissionState. The activity is held through a weak reference.
 */
package ru.dalretra.android.presentation.view.wizard.smsparsing

import activity.host.BaseActivity
import delegates.weak as weakReference
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import ru.dalretra.android.infrastructure.permissions.Permission
import ru.dalretra.android.support.QueuedCallback
import ru.dalretra.mobile.presentation.presenter.wizard.smsparsing.SmsParsingListener

class SmsParsingRouter(activity: BaseActivity) : SmsParsingListener {
    private val activity by weakReference(activity)

    /**
     * Starts false; a StateFlow drops a value equal to its current one, so once it is true, later
     * emissions reach no collector.
     */
    private val permissionState = MutableStateFlow(false)
    val permissionFlow: StateFlow<Boolean> = permissionState.asStateFlow()

    override fun onSmsParsingDone() {
        // If the activity has been collected, no request is made and the flow keeps its value.
        val activity = activity ?: return
        activity.permissionsDelegate.requestInternal(Permission.PERMISSION_SMS, true, false, object : QueuedCallback() {
            override fun onError(e: Throwable?) {
                updatePermissionState(false)
            }

            override fun onResult(vararg arguments: Any?) {
                updatePermissionState(true)
            }
        })
    }

    // Only signals that the request has finished; the grant itself is read from the permissions delegate.
    private fun updatePermissionState(activated: Boolean) {
        permissionState.tryEmit(true)
    }
}
