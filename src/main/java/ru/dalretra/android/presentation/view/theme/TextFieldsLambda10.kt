/*
 * Places the shared demo5 content from ComposableSingletonsTextFieldsKt inside a Surface sized 300
 * by 300 dp. The Surface uses the theme's surface color, so the content renders in a fixed square
 * against that background.
 */
package ru.dalretra.android.presentation.view.theme

import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal object TextFieldsLambda10 {
  @Composable
  fun content() {
    Surface(
      modifier = Modifier.size(300.dp),
      color = MaterialTheme.colorScheme.surface,
      content = ComposableSingletonsTextFieldsKt.demo5,
    )
  }
}
