/*
 * Builds styled text in which one phrase of a caption becomes a tappable link that opens a URL in
 * whatever app handles it. createLinkSpan does the span work, and the two caption helpers load a
 * string resource, insert the link phrase into it, and point that phrase at the web base URL from
 * NetworkHosts.
 */
package ru.dalretra.android.presentation.view.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.SpannableString
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import androidx.core.content.ContextCompat
import ru.dalretra.android.R
import ru.dalretra.android.infrastructure.network.NetworkHosts

/**
 * Возвращает [SpannableString] с текстом [fullText], в котором подстрока [link]
 * сделана кликабельной ссылкой, открывающей [url].
 */
fun createLinkSpan(context: Context, fullText: String, link: String, url: String): SpannableString {
    // Only the first occurrence of link is marked, so the link phrase should appear exactly once
    // in fullText.
    val startIndex = fullText.indexOf(link)

    val clickableSpan = object : ClickableSpan() {
        override fun onClick(widget: View) {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        }

        override fun updateDrawState(ds: TextPaint) {
            // super runs first and sets the default link colour and underline; the two lines after
            // it then replace the colour and remove the underline.
            super.updateDrawState(ds)
            ds.color = ContextCompat.getColor(context, R.color.button_link)
            ds.isUnderlineText = false
        }
    }

    val spannableString = SpannableString(fullText)
    // The span covers [startIndex, startIndex + link.length). For example, the link "policy" in
    // "Read policy" covers 5 to 11. EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge outside
    // the link.
    spannableString.setSpan(
        clickableSpan, startIndex, startIndex + link.length,
        android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
    )
    return spannableString
}

fun pluginSyncPrivacyText(context: Context): SpannableString {
    val privacyLink = context.getString(R.string.sendLog_pluginSyncPrivacyLink)
    // The caption resource is formatted with the link text, so that same text is what
    // createLinkSpan then looks up.
    val fullText = context.getString(R.string.sendLog_pluginSyncPrivacyCaption, privacyLink)
    return createLinkSpan(context, fullText, privacyLink, NetworkHosts.hostResolver.webBaseUrl.value)
}

fun smsParsingPrivacyText(context: Context): SpannableString {
    val privacyLink = context.getString(R.string.wizardSmsParsing_privacyLink)
    val fullText = context.getString(R.string.wizardSmsParsing_privacyCaption, privacyLink)
    return createLinkSpan(context, fullText, privacyLink, NetworkHosts.hostResolver.webBaseUrl.value)
}
