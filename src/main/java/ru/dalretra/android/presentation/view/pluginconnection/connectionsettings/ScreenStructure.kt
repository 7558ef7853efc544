/*
 * An immutable bundle of one screen's text: a tag, a title, explanation entries and a button
 * label.
 */
package ru.dalretra.android.presentation.view.pluginconnection.connectionsettings

data class ScreenStructure(
    val tag: String,
    val title: String,
    val explanations: List<Explanation>,
    val buttonTitle: String,
)
