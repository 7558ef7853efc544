/*
 * Builds activity PendingIntents for notifications of one id. For report_unrecognized_notification
 * both methods open the log-sending screen with the extras' sender and text. Any other id opens
 * MainActivity with all extras and an action made from the id plus a suffix: createPendingIntent
 * passes the given action, createDefaultPendingIntent passes none.
 */
package notification

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import ru.dalretra.android.activities.MainActivity
import ru.dalretra.android.presentation.view.sendpluginlog.SendPluginLogActivity

class PendingIntentFactory(val id: String) {

    /**
     * A missing sender or text extra reaches newIntent as null.
     */
    private fun createLogIntent(context: Context, extras: Bundle) = SendPluginLogActivity.newIntent(
        context,
        "PLUGIN_ID_SMS_PARSING_LOG",
        extras.getString("sender"),
        extras.getString("text")
    )

    fun createPendingIntent(context: Context, extras: Bundle, action: String): PendingIntent {
        val intent = if (id == "report_unrecognized_notification") {
            createLogIntent(context, extras)
        } else {
            Intent(context, MainActivity::class.java).also {
                it.action = actionName(action)
                it.putExtras(extras)
            }
        }
        // A random request code keeps pending intents of different notifications apart
        return PendingIntent.getActivity(
            context,
            (Math.random() * 100000).toInt(),
            intent,
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT else PendingIntent.FLAG_UPDATE_CURRENT
        )
    }

    /**
     * A null suffix is rendered as the text null, so the default action ends in _null, while
     * suffix open gives one ending in _open.
     */
    protected fun actionName(suffix: String? = null) = "ru.dalretra.android.${id}_$suffix"

    fun createDefaultPendingIntent(context: Context, extras: Bundle): PendingIntent {
        val intent = if (id == "report_unrecognized_notification") {
            createLogIntent(context, extras)
        } else {
            Intent(context, MainActivity::class.java).also {
                it.action = actionName()
                it.putExtras(extras)
            }
        }
        // Same request code and flags as createPendingIntent.
        return PendingIntent.getActivity(
            context,
            (Math.random() * 100000).toInt(),
            intent,
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT else PendingIntent.FLAG_UPDATE_CURRENT
        )
    }
}
