/*
 * Keeps one shared instance of each composable lambda, created once when the object loads instead
 * of on every recomposition. Most come from the Buttons.LambdaN classes. Only lambda14 to lambda17
 * are written here, and lambda15 and lambda17 each wrap an earlier lambda in a Surface.
 */
package ru.dalretra.android.presentation.view.theme

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

object ComposableSingletonsButtonsKt {
  val lambda1: @Composable () -> Unit = Buttons.Lambda1()

  val lambda2: @Composable () -> Unit = Buttons.Lambda2()

  val lambda3: @Composable () -> Unit = Buttons.Lambda3()

  val lambda4: @Composable () -> Unit = Buttons.Lambda4()

  val lambda5: @Composable () -> Unit = Buttons.Lambda5()

  val lambda6: @Composable () -> Unit = Buttons.Lambda6()

  /**
   * The RowScope receiver means this lambda can only run inside a row-scoped slot, such as a
   * Material3 button's content.
   */
  val lambda7: @Composable RowScope.() -> Unit = Buttons.Lambda7()

  val lambda8: @Composable () -> Unit = Buttons.Lambda8()

  val lambda9: @Composable () -> Unit = Buttons.Lambda9()

  val lambda10: @Composable () -> Unit = Buttons.Lambda10()

  val lambda11: @Composable () -> Unit = Buttons.Lambda11()

  val lambda12: @Composable () -> Unit = Buttons.Lambda12()

  val lambda13: @Composable () -> Unit = Buttons.Lambda13()

  /**
   * Fills the width with 32dp side and 16dp vertical padding and centers the link horizontally.
   * The empty onClick makes a tap do nothing.
   */
  val lambda14: @Composable () -> Unit = {
    Column(
      modifier = Modifier.fillMaxWidth().padding(horizontal = 32.dp, vertical = 16.dp),
      horizontalAlignment = Alignment.CenterHorizontally,
    ) {
      ZenLinkText("Забыли логин или пароль?", onClick = {})
    }
  }

  /**
   * Object properties initialize in declaration order, so this must stay below lambda14 or it
   * would read an uninitialized value.
   */
  val lambda15: @Composable () -> Unit = { Surface(content = lambda14) }

  val lambda16: @Composable () -> Unit = {
    Box(modifier = Modifier.fillMaxWidth().padding(vertical = 16.dp)) {
      Text(
        text = "текст\nтекст\nтекст\nтекст\nтекст\nтекст\nтекст",
        modifier = Modifier.align(Alignment.Center),
      )
      ZenFilledButtonWithBlur("Отменить автопродление", onClick = {})
    }
  }

  /**
   * Sets the surface color explicitly and, like lambda15, must be declared after the lambda it
   * wraps.
   */
  val lambda17: @Composable () -> Unit = {
    Surface(color = MaterialTheme.colorScheme.surface, content = lambda16)
  }

  val lambda18: @Composable RowScope.() -> Unit = Buttons.Lambda18()

  val lambda19: @Composable () -> Unit = Buttons.Lambda19()

  val lambda20: @Composable () -> Unit = Buttons.Lambda20()

  val lambda21: @Composable () -> Unit = Buttons.Lambda21()

  val lambda22: @Composable () -> Unit = Buttons.Lambda22()

  val lambda23: @Composable () -> Unit = Buttons.Lambda23()

  val lambda24: @Composable () -> Unit = Buttons.Lambda24()

  val lambda25: @Composable () -> Unit = Buttons.Lambda25()
}
