/*
 * Composable body that draws the cancel-renewal dialog from a SubscribeState. It builds a column
 * whose modifier puts the nested-scroll connection from scrollBehavior ahead of a scroll modifier.
 * Inside the column it places a spacer, a PlanCardView fed with data.plan, planTitle and
 * planSubtitle, another spacer, CancelScreenContentView and a last spacer. After that it emits
 * ZenFilledButtonWithBlur, titled data.confirmButtonTitle, whose click handler is a
 * NavigateOtherAction around onNavigationEvent.
 */
package ru.dalretra.android.presentation.view.subscription.cancelsubscription

import androidx.compose.foundation.ScrollKt
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnKt
import androidx.compose.foundation.layout.PaddingKt
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.foundation.layout.i0_2
import androidx.compose.foundation.layout.k_2
import androidx.compose.material3.j0_2
import androidx.compose.runtime.ComposerKt
import androidx.compose.runtime.e_2
import androidx.compose.runtime.i_2
import androidx.compose.runtime.x1_2
import androidx.compose.runtime.y2_2
import androidx.compose.ui.b_2
import androidx.compose.ui.g_2
import androidx.compose.ui.input.nestedscroll.c_2
import androidx.compose.ui.layout.LayoutKt
import androidx.compose.ui.node.ComposeUiNode
import kotlin.jvm.internal.Lambda
import oc.l_2
import oc.p_2
import q0.h_2
import ru.dalretra.android.presentation.view.theme.ZenFilledButtonWithBlur
import ru.dalretra.mobile.presentation.presenter.subscription.subscribe.SubscribeViewState

/**
 * Function object of arity two, matching p_2 with a composer and an Int mask; the values given to
 * the constructor stay fixed for every call of invoke.
 */
internal class CancelRenewalDialogContent(
    private val scrollBehavior: j0_2,
    private val data: SubscribeViewState.SubscribeState,
    private val onNavigationEvent: l_2<CancelSubscriptionOutcome, Unit>,
    private val dirty: Int,
) : Lambda<Unit>(2), p_2<i_2, Int, Unit> {
    override fun invoke(
        composer: i_2,
        changed: Int,
    ) {
        // Skips the group when nothing changed and the composer allows skipping
        if ((changed and 11) != 2 || !composer.s()) {
            // Tracing brackets the body: ComposerKt.T receives the numeric key, the changed mask
            // and the source description only when ComposerKt.I() is true, and the closing
            // ComposerKt.S() call is guarded by the same check.
            if (ComposerKt.I()) {
                ComposerKt.T(
                    -739219440,
                    changed,
                    -1,
                    "ru.dalretra.android.presentation.view.subscription.cancelsubscription.CancelRenewalDialogScreen.<anonymous>.<anonymous> (CancelSubscriptionScreen.kt:82)",
                )
            }
            // Every modifier chain below, including the spacers and the content padding, starts
            // from this companion value.
            val companion = g_2.a
            // The connection from scrollBehavior comes before the column's scroll modifier, so
            // the column's scrolling reaches scrollBehavior.
            val nestedScrollConnetion = scrollBehavior.a()
            val scrollModifier =
                ScrollKt.d(c_2.b(SizeKt.h(companion, 0.0f, 1, null), nestedScrollConnetion, null, 2, null),
                    ScrollKt.a(0, composer, 0, 1), false, null, false, 14, null)
            composer.e(-483455358)
            val verticalArrangement = Arrangement.a.f()
            val horizontalAlignment = b_2.a.j()
            val modifier: g_2 = scrollModifier
            val measurePolicy = ColumnKt.a(verticalArrangement, horizontalAlignment, composer, 0)
            composer.e(-1323940314)
            val compositeKeyHash = androidx.compose.runtime.g_2.a(composer, 0)
            val currentCompositionLocalMap = composer.E()
            val nodeCompanion = ComposeUiNode.i0
            val factory = nodeCompanion.a()
            val fnUpdate = LayoutKt.b(modifier)
            if (composer.u() !is e_2<*>) {
                androidx.compose.runtime.g_2.c()
            }
            composer.r()
            if (composer.m()) {
                composer.x(factory)
            } else {
                composer.G()
            }
            val updater = y2_2.a(composer)
            y2_2.b(updater, measurePolicy, nodeCompanion.e())
            y2_2.b(updater, currentCompositionLocalMap, nodeCompanion.g())
            val setCompositeKeyHash = nodeCompanion.b()
            // The key hash is written only when updater.m() is true or the hash read from
            // updater.f() differs, so an unchanged hash causes no write.
            if ((updater.m()) || (updater.f() != compositeKeyHash)) {
                updater.I(compositeKeyHash)
                updater.B(compositeKeyHash, setCompositeKeyHash)
            }
            fnUpdate.invoke(x1_2.a(x1_2.b(composer)), composer, 0)
            composer.e(2058660585)
            val columnScope = k_2.a
            // Fixed vertical gaps frame the content: 20 above the plan card, 24 between the card
            // and the text, and 160 after the text.
            i0_2.a(SizeKt.i(companion, h_2.f(20f)), composer, 6)
            val modifier2 =
                SizeKt.w(SizeKt.h(companion, 0.0f, 1, null), null, false, 3, null)
            // The card and CancelScreenContentView both get 24 as the first padding value and 0 as
            // the second, so they share the same inset.
            val modifierK =
                PaddingKt.k(modifier2, h_2.f(24f), 0.0f, 2, null)
            val valuePlan = data.plan
            PlanCardView(
                modifierK,
                valuePlan,
                data.planTitle,
                data.planSubtitle,
                composer,
                6,
            )
            i0_2.a(SizeKt.i(companion, h_2.f(24f)), composer, 6)
            CancelScreenContentView(
                PaddingKt.k(companion, h_2.f(24f), 0.0f, 2, null),
                composer,
                6,
            )
            i0_2.a(SizeKt.i(companion, h_2.f(160f)), composer, 6)
            composer.N()
            composer.O()
            composer.N()
            composer.N()
            val stringRes = data.confirmButtonTitle
            val navigationHandler = onNavigationEvent
            composer.e(1157296644)
            val invalid = composer.Q(navigationHandler)
            var onClick = composer.f()
            // A new NavigateOtherAction wrapping onNavigationEvent is built and stored with
            // composer.I only when composer.Q(navigationHandler) is true or composer.f() returns
            // i_2.a.a(); otherwise the value from composer.f() is reused.
            if (invalid || (onClick == i_2.a.a())) {
                onClick = NavigateOtherAction(navigationHandler)
                composer.I(onClick)
            }
            composer.N()
            // The stored onClick must be an oc.a_2<Unit> for this cast to succeed.
            ZenFilledButtonWithBlur(
                stringRes,
                null,
                false,
                onClick as oc.a_2<Unit>,
                composer,
                0,
                6,
            )
            if (ComposerKt.I()) {
                ComposerKt.S()
            }
        } else {
            composer.z()
        }
    }
}
