/*
 * Writes a labelled link match: capture group 5 becomes the visible text, underlined and in
 * LinkStyle.color(), and group 6 is attached to it as a "URL" string annotation.
 */
package ru.dalretra.mobile.presentation.ui.components

import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.style.TextDecoration
import unnamed.LinkStyle

internal object MarkdownTextPATTERNMATCHERSClosure3 : (AnnotatedString.Builder, MatchResult) -> Unit {
    override fun invoke(builder: AnnotatedString.Builder, matchResult: MatchResult) {
        val url = matchResult.groupValues[6]
        builder.pushStringAnnotation(tag = "URL", annotation = url)
        val token = builder.pushStyle(
            SpanStyle(
                color = LinkStyle.color(),
                textDecoration = TextDecoration.Underline
            )
        )
        try {
            builder.append(matchResult.groupValues[5]) // Use the text
        } finally {
            builder.pop(token)
        }
        // The style is already popped, so this plain pop closes the most recent open item, the URL
        // annotation, keeping the two nested in reverse order.
        builder.pop() // Pop annotation
    }
}
