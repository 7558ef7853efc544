/*
 * Draws the Google sign-in button as one content lambda. It resolves the button label from
 * resources, fills the available width, and hands a remembered GoogleClick to
 * ButtonsKt.GoogleButton. Because that GoogleClick is stored in the composition, a press clears
 * the shared visible flag and calls byGoogleClick after a delay.
 */
package ru.dalretra.android.presentation.view.auth

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerKt
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.StringResources_androidKt
import kotlin.jvm.internal.Lambda
import ru.dalretra.android.R
import ru.dalretra.android.presentation.view.theme.ButtonsKt

internal class SignInScreenSignInScreenClosure9x1x2x1x1(
    private val byGoogleClick: Function0<Unit>,
    private val visible: MutableState<Boolean>,
    private val dirty: Int,
) : Lambda<Unit>(2), Function2<Composer, Int, Unit> {
    override fun invoke(composer: Composer, changed: Int) {
return GoogleButtonContent(composer, changed)
    }

    fun GoogleButtonContent(composer: Composer, changed: Int) {
        // When the parent reports no change and skipping is allowed, the button from the previous
        // pass is kept and no handler is created.
        if ((changed and 11) == 2 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(
                    -842409912,
                    changed,
                    -1,
                    "ru.dalretra.android.presentation.view.auth.SignInScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (SignInScreen.kt:423)"
                )
            }
            val text: String = StringResources_androidKt.stringResource(
                R.string.signIn_signInWithGoogle,
                composer,
                0
            )
            val fillMaxWidth: Modifier = Modifier.fillMaxWidth()
            composer.startReplaceableGroup(511388516)
            // A new GoogleClick is built only if byGoogleClick or visible changed, or if nothing
            // is stored yet. Otherwise the stored one is reused.
            val invalid: Boolean = composer.changed(byGoogleClick) or composer.changed(visible)
            var onClick: Any? = composer.rememberedValue()
            if (invalid || onClick === Composer.Empty) {
                onClick = GoogleClick(visible, byGoogleClick)
                composer.updateRememberedValue(onClick)
            }
            composer.endReplaceableGroup()
            // GoogleButton takes the modifier first and the label second.
            ButtonsKt.GoogleButton(
                fillMaxWidth,
                text,
                false,
                onClick as Function0<Unit>,
                composer,
                6,
                4
            )
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd()
            }
        }
    }
}
