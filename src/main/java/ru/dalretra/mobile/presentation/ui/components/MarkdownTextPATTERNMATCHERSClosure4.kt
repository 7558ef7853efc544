/*
 * Writes a bare URL match from capture group 7, showing it underlined in LinkStyle.color() with a
 * "URL" annotation that holds a scheme-qualified address.
 */
package ru.dalretra.mobile.presentation.ui.components

import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.style.TextDecoration
import unnamed.LinkStyle

internal object MarkdownTextPATTERNMATCHERSClosure4 : (AnnotatedString.Builder, MatchResult) -> Unit {
    override fun invoke(builder: AnnotatedString.Builder, matchResult: MatchResult) {
        val url = matchResult.groupValues[7]
        val fullUrl = if (url.startsWith("http")) {
            url
        } else {
            "https://$url"
        }
        builder.pushStringAnnotation(tag = "URL", annotation = fullUrl)
        val token = builder.pushStyle(
            SpanStyle(
                color = LinkStyle.color(),
                textDecoration = TextDecoration.Underline
            )
        )
        try {
            // Only the annotation gets the prefix; the visible text stays the raw match.
            builder.append(url)
        } finally {
            builder.pop(token)
        }
        builder.pop()
    }
}
