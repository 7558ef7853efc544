/*
 * Wraps each planning-screen lambda object in a composable lambda instance under its own fixed
 * key, and exposes the text and icon instances through getters.
 */
package ru.dalretra.android.presentation.view.plan.calendar

import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

internal object PlanningScreenSingletons {
  /**
   * The fields are mutable, so text and icon return whatever instance is stored at the moment of
   * the call.
   */
  @JvmField
  var textLambda: (Composer, Int) -> Unit = composableLambdaInstance(-985556307, false,
      PlanningScreenTextLambda) as (Composer, Int) -> Unit

  @JvmField
  var iconLambda: (Composer, Int) -> Unit = composableLambdaInstance(-985559833, false,
      PlanningScreenIconLambda) as (Composer, Int) -> Unit

  @JvmField
  var cardLambda: (Composer, Int) -> Unit = composableLambdaInstance(-985560447, false,
      PlanningScreenCardLambda) as (Composer, Int) -> Unit

  val text: (Composer, Int) -> Unit
    @JvmName("getText")
    get() = textLambda

  val icon: (Composer, Int) -> Unit
    @JvmName("getIcon")
    get() = iconLambda
}
