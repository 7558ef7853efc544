/*
 * Shows the log-sending form in a bottom sheet and, after it is sent, a success snackbar on the
 * activity left in front. onCreate closes the screen at once when no user is signed in. Otherwise
 * it reads the extras that newIntent writes, picks SMS mode, sets the title and shows the
 * fragment. The fragment calls requestFinishOnStop when it dismisses, and onStop then posts the
 * snackbar.
 */
package ru.dalretra.android.presentation.view.sendpluginlog

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import com.google.android.material.snackbar.Snackbar
import activity.host.BaseActivity
import ru.dalretra.android.R
import ru.dalretra.android.DalreTra
import ru.dalretra.android.domain.auth.AuthListener
import ru.dalretra.android.presentation.view.BottomSheetActivity
import ru.dalretra.android.support.SessionCache

class SendPluginLogActivity : BottomSheetActivity(), AuthListener {
    private var finishOnStop = false
    private var smsMode = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        SessionCache.ensureInitialized()
        if (SessionCache.getCurrentUser() == null) {
            finish()
            return
        }
        val intent = intent ?: return
        // Only pluginId must be present. A missing connectionId is replaced by a placeholder
        // inside the fragment.
        val pluginId = intent.getStringExtra("pluginId")!!
        val connectionId = intent.getStringExtra("connectionId")
        val message = intent.getStringExtra("message")
        // Only this exact id turns on SMS mode. smsMode selects both the title here and the
        // snackbar text later.
        smsMode = pluginId == "PLUGIN_ID_SMS_PARSING_LOG"
        title = getString(if (smsMode) R.string.sendLog_titleSms else R.string.sendLog_title)
        showFragment(SendPluginLogFragment.newInstance(pluginId, connectionId, message))
    }

    override fun onStop() {
        super.onStop()
        // The flag is set only through requestFinishOnStop, so an ordinary stop, such as moving to
        // the background, shows nothing.
        if (finishOnStop) {
            // The result is shown on whichever activity is in front once this one is gone
            val currentActivity = DalreTra.getCurrentActivityOrNull() ?: return
            currentActivity.runWhenResumed {
                // Passing this stopped activity lets the snackbar text still follow its smsMode.
                showResultSnackbar(currentActivity, this)
            }
        }
    }

    fun requestFinishOnStop() {
        finishOnStop = true
    }

    companion object {
        /**
         * The snackbar is attached to the content view of the front activity. Its text comes from
         * the stopped activity.
         */
        private fun showResultSnackbar(lastActivity: BaseActivity, activity: SendPluginLogActivity) {
            val snackbar = Snackbar.make(
                lastActivity.findViewById(android.R.id.content),
                activity.getString(if (activity.smsMode) R.string.sendLog_successSms else R.string.sendLog_success),
                Snackbar.LENGTH_SHORT
            )
            val view = snackbar.view.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)
            // Lets longer success text wrap to as many as three lines.
            view.maxLines = 3

            snackbar.show()
        }

        @JvmStatic
        fun newIntent(context: Context, pluginId: String, connectionId: String?, message: String?): Intent {
            val intent = Intent(context, SendPluginLogActivity::class.java)
            intent.putExtra("pluginId", pluginId)
            intent.putExtra("connectionId", connectionId)
            intent.putExtra("message", message)
            return intent
        }
    }
}
