/*
 * Opens the user's mail apps with a prefilled message. A SENDTO intent carries the mailto
 * recipients, subject and body, and is wrapped in a chooser titled from a string resource. If no
 * activity can handle it, a short toast is shown instead.
 */
package ru.dalretra.android.viper.domain

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast

import javax.inject.Inject

import ru.dalretra.android.R
import ru.dalretra.android.support.ZenUtils

class SendEmailService @Inject constructor() {

    data class EmailData(
        val email: Array<String>,
        val subject: String,
        val text: String
    )

    fun sendTextEmail(
        context: Context,
        data: EmailData,
        chooserHeader: Int
    ) {
        val i = Intent(Intent.ACTION_SENDTO)
        i.data =
            Uri.parse("mailto:${data.email.joinToString()}")
        i.putExtra(Intent.EXTRA_SUBJECT, data.subject)
        i.putExtra(Intent.EXTRA_TEXT, data.text)
        try {
            val intent = Intent.createChooser(
                i,
                ZenUtils.getString(chooserHeader)
            )
            // NEW_TASK lets the chooser start even when the given context is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        } catch (ex: ActivityNotFoundException) {
            Toast.makeText(context, ZenUtils.getString(R.string.error_noApps), Toast.LENGTH_SHORT).show()
        }

    }

}
