/*
 * Handles an italic markdown match by opening an italic span, passing capture group 4 to
 * appendMarkdown, then closing the span.
 */
package ru.dalretra.mobile.presentation.ui.components

import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.font.FontStyle

internal object MarkdownTextPATTERNMATCHERSClosure2 : (AnnotatedString.Builder, MatchResult) -> Unit {
    override fun invoke(builder: AnnotatedString.Builder, matchResult: MatchResult) {
        val token = builder.pushStyle(SpanStyle(fontStyle = FontStyle.Italic))
        try {
            appendMarkdown(builder, matchResult.groupValues[4])
        } finally {
            builder.pop(token)
        }
    }
}
