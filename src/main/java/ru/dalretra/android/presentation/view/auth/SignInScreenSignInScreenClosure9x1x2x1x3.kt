/*
 * Draws the login button of the sign-in screen as an outlined button whose label depends on
 * enterType. The label is resolved inside one of two keyed groups. A remembered LoginClick is then
 * passed as the click handler to ButtonsKt.ZenOutlinedButton at full width. Pressing it clears the
 * shared visible flag and runs byLoginClick after a delay.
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

internal class SignInScreenSignInScreenClosure9x1x2x1x3(
    private val enterType: Int,
    private val byLoginClick: Function0<Unit>,
    private val visible: MutableState<Boolean>,
    private val dirty: Int,
) : Lambda<Unit>(2), Function2<Composer, Int, Unit> {
    override fun invoke(composer: Composer, changed: Int) {
return LoginButtonContent(composer, changed)
    }

    fun LoginButtonContent(composer: Composer, changed: Int) {
        // The whole group is skipped when nothing changed and the composer allows it, keeping the
        // previous button and handler.
        if ((changed and 11) == 2 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(
                    -1931643648,
                    changed,
                    -1,
                    "ru.dalretra.android.presentation.view.auth.SignInScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (SignInScreen.kt:447)"
                )
            }
            val text: String
            // Only enterType 1 gives the create-account label. Any other value, including 0, gives
            // the sign-in-with-login label. Both branches' groups are closed by the single
            // endReplaceableGroup after the if.
            if (enterType == 1) {
                composer.startReplaceableGroup(385878763)
                text = StringResources_androidKt.stringResource(
                    R.string.signIn_createAccount,
                    composer,
                    0
                )
            } else {
                composer.startReplaceableGroup(385878814)
                text = StringResources_androidKt.stringResource(
                    R.string.signIn_signInWithLogin,
                    composer,
                    0
                )
            }
            composer.endReplaceableGroup()
            val fillMaxWidth: Modifier = Modifier.fillMaxWidth()
            composer.startReplaceableGroup(511388516)
            // LoginClick is rebuilt only when byLoginClick or visible changed, or when the slot is
            // still empty on the first composition.
            val invalid: Boolean = composer.changed(byLoginClick) or composer.changed(visible)
            var onClick: Any? = composer.rememberedValue()
            if (invalid || onClick === Composer.Empty) {
                onClick = LoginClick(visible, byLoginClick)
                composer.updateRememberedValue(onClick)
            }
            composer.endReplaceableGroup()
            // Unlike GoogleButton and AppleButton, this call takes the label before the modifier.
            ButtonsKt.ZenOutlinedButton(
                text,
                fillMaxWidth,
                false,
                null,
                onClick as Function0<Unit>,
                composer,
                48,
                12
            )
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd()
            }
        }
    }
}
