/*
 * Draws an InfoPanel with a fixed placeholder title and body text.
 */
package ru.dalretra.android.presentation.view.theme

import androidx.compose.runtime.Composable

internal object TextFieldsLambda1 {
  @Composable
  fun renderContent() {
    InfoPanel(title = "Title", text = "Sample text")
  }
}
