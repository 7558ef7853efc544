/*
 * Handles a bold markdown match by opening a bold span, passing capture group 2 to appendMarkdown,
 * then closing the span.
 */
package ru.dalretra.mobile.presentation.ui.components

import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.font.FontWeight

internal object MarkdownTextPATTERNMATCHERSClosure : (AnnotatedString.Builder, MatchResult) -> Unit {
    override fun invoke(builder: AnnotatedString.Builder, matchResult: MatchResult) {
        val token = builder.pushStyle(SpanStyle(fontWeight = FontWeight.Bold))
        try {
            appendMarkdown(builder, matchResult.groupValues[2])
        } finally {
            builder.pop(token)
        }
    }
}
