package ru.dalretra.android.presentation.view.plan.summary

import androidx.compose.animation.AnimatedVisibilityKt
import androidx.compose.animation.EnterExitTransitionKt
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingKt
import androidx.compose.foundation.layout.RowKt
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.material3.AppBarKt
import androidx.compose.material3.IconButtonKt
import androidx.compose.material3.IconKt
import androidx.compose.material3.TextKt
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.TopAppBarScrollBehavior
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerKt
import androidx.compose.runtime.internal.ComposableLambdaKt
import androidx.compose.runtime.n2_2
import androidx.compose.runtime.q1_2
import androidx.compose.runtime.x1_2
import androidx.compose.runtime.y2_2
import androidx.compose.runtime.z0_2
import androidx.compose.ui.layout.LayoutKt
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.platform.CompositionLocalsKt
import androidx.compose.ui.unit.LayoutDirection
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import q0.h_2
import q0.s_2
import ru.dalretra.android.presentation.view.theme.ZenColor
import ru.dalretra.android.presentation.view.theme.ZenTypography
import ru.dalretra.android.presentation.view.theme.coloredSystemBars
import ru.dalretra.mobile.presentation.presenter.plan.summary.PlanSummaryViewState

// Period header box and day toolbar of the plan summary screen, with the state accessors they use.

internal fun PeriodBox(
    header: PlanSummaryViewState.Header,
    isDaySelected: Boolean,
    onBackArrowClick: () -> Unit,
    onForwardArrowClick: () -> Unit,
    composer: Composer,
    changed: Int
) {
    val restartComposer = composer.p(-950474565)
    if (ComposerKt.I()) {
        ComposerKt.T(-950474565, changed, -1,
            "ru.dalretra.android.presentation.view.plan.summary.PeriodBox (PlanSummaryScreen.kt:910)")
    }
    restartComposer.e(-492369756)
    // The title state is created once per composition slot and seeded from the first header; later
    // headers reach it only through the effect below, never through this branch.
    var stored = restartComposer.f()
    if (stored == Composer.a.a()) {
        stored = n2_2.i(header.periodTitle, null, 2, null)
        restartComposer.I(stored)
    }
    restartComposer.N()
    val periodTitleState = stored as z0_2
    // The shown title changes only while no day is selected; with a day selected it keeps the last
    // period title, and the effect reruns when either isDaySelected or header.periodTitle changes,
    // so deselecting catches up to a title that changed meanwhile.
    androidx.compose.runtime.a0_2.c(isDaySelected, header.periodTitle, {
        if (!isDaySelected && header.periodTitle != getPeriodTitle3(periodTitleState)) {
            setPeriodTitle3(periodTitleState, header.periodTitle)
        }
    }, restartComposer, changed shr 3 and 0xe or 0x200)
    val isRtl = restartComposer.A(CompositionLocalsKt.j()) == LayoutDirection.Rtl
    val baseModifier = androidx.compose.ui.g_2.a
    val rowModifier = SizeKt.y(baseModifier, null, false, 3, null)
    val alignment = androidx.compose.ui.b_2.a.h()
    restartComposer.e(693286680)
    val rowMeasurePolicy = RowKt.a(Arrangement.a.e(), alignment, restartComposer, 48)
    restartComposer.e(-1323940314)
    val compositionKey = androidx.compose.runtime.g_2.a(restartComposer, 0)
    val compositionLocalMap = restartComposer.E()
    val nodeCompanion = ComposeUiNode.i0
    val setNodeLambda = nodeCompanion.a()
    val composableRow = LayoutKt.b(rowModifier)
    if (!(restartComposer.u() is androidx.compose.runtime.e_2)) {
        androidx.compose.runtime.g_2.c()
    }
    restartComposer.r()
    if (restartComposer.m()) {
        restartComposer.x(setNodeLambda)
    } else {
        restartComposer.G()
    }
    val composerNode = y2_2.a(restartComposer)
    y2_2.b(composerNode, rowMeasurePolicy, nodeCompanion.e())
    y2_2.b(composerNode, compositionLocalMap, nodeCompanion.g())
    val setCompositeKeyHash = nodeCompanion.b()
    if (composerNode.m() || composerNode.f() != compositionKey) {
        composerNode.I(compositionKey)
        composerNode.B(compositionKey, setCompositeKeyHash)
    }
    composableRow.invoke(x1_2.a(x1_2.b(restartComposer)), restartComposer, 0)
    restartComposer.e(2058660585)
    val gap = 8.0f
    // Only the end padding is set, giving an 8 dp gap between the back arrow and the title; the
    // forward arrow gets the same gap on its start side.
    val gapPadded = PaddingKt.m(baseModifier, 0.0f, 0.0f, h_2.f(gap), 0.0f, 11, null)
    val iconSize = 24.0f
    IconButtonKt.a(onBackArrowClick, SizeKt.o(gapPadded, h_2.f(iconSize)), false, null, null,
        ComposableLambdaKt.b(restartComposer, -1749164198, true) { iconComposer, iconChanged ->
            if ((iconChanged and 0xb) == 2 && iconComposer.s()) {
                iconComposer.z()
            } else {
                if (ComposerKt.I()) {
                    ComposerKt.T(-1749164198, iconChanged, -1,
                        "ru.dalretra.android.presentation.view.plan.summary.PeriodBox.<anonymous>.<anonymous> (PlanSummaryScreen.kt:928)")
                }
                IconKt.a(j0.c_2.d(ru.dalretra.android.R.drawable.ic_arrow_bottom, iconComposer, 0),
                    j0.e_2.b(ru.dalretra.android.R.string.filter_previousMonth, iconComposer, 0),
                    androidx.compose.ui.draw.m_2.a(androidx.compose.ui.g_2.a, if (isRtl) -90.0f else 90.0f),
                    ZenColor.Icons.instance.iconAccent, iconComposer, 3080, 0)
                if (ComposerKt.I()) {
                    ComposerKt.S()
                }
            }
        }, restartComposer, changed shr 6 and 0xe or 0x30030, 28)
    // Text comes from the stored state, not the header, so while a day is selected the bar keeps
    // showing the period that was current before.
    val title = getPeriodTitle3(periodTitleState)
    val textModifier = SizeKt.y(baseModifier, null, false, 3, null)
    val textStyle = androidx.compose.ui.text.i0_2.e(ZenTypography.RegularTextStyles.labelLargeStyle,
        0L, 0L, null, null, null, null, null, 0L, null, null, null, 0L, null, null, null, null, null,
        s_2.e(16), null, null, null, null, null, null, 16646143, null)
    TextKt.b(title, textModifier, ZenColor.Text.instance.primary, 0L, null, null, null, 0L, null, null, 0L, 0,
        false, 0, 0, null, textStyle, restartComposer, 48, 0, 65528)
    IconButtonKt.a(onForwardArrowClick,
        SizeKt.o(PaddingKt.m(baseModifier, h_2.f(gap), 0.0f, 0.0f, 0.0f, 14, null), h_2.f(iconSize)),
        false, null, null,
        ComposableLambdaKt.b(restartComposer, 1668724611, true) { iconComposer, iconChanged ->
            if ((iconChanged and 0xb) == 2 && iconComposer.s()) {
                iconComposer.z()
            } else {
                if (ComposerKt.I()) {
                    ComposerKt.T(1668724611, iconChanged, -1,
                        "ru.dalretra.android.presentation.view.plan.summary.PeriodBox.<anonymous>.<anonymous> (PlanSummaryScreen.kt:947)")
                }
                IconKt.a(j0.c_2.d(ru.dalretra.android.R.drawable.ic_arrow_bottom, iconComposer, 0),
                    j0.e_2.b(ru.dalretra.android.R.string.planCalendar_nextPeriod, iconComposer, 0),
                    androidx.compose.ui.draw.m_2.a(androidx.compose.ui.g_2.a, if (isRtl) 90.0f else -90.0f),
                    ZenColor.Icons.instance.iconAccent, iconComposer, 3080, 0)
                if (ComposerKt.I()) {
                    ComposerKt.S()
                }
            }
        }, restartComposer, changed shr 9 and 0xe or 0x30030, 28)
    restartComposer.N()
    restartComposer.O()
    restartComposer.N()
    restartComposer.N()
    if (ComposerKt.I()) {
        ComposerKt.S()
    }
    val scope = restartComposer.w()
    if (scope != null) {
        // Recomposition calls this function again with the same arguments, marking the changed
        // flags as forced.
        scope.a { updateComposer, updateChanged ->
            PeriodBox(header, isDaySelected, onBackArrowClick, onForwardArrowClick, updateComposer,
                q1_2.a(changed or 1))
        }
    }
}

/**
 * The state holds the period title as a String; reading it here subscribes the caller to later
 * changes.
 */
internal fun getPeriodTitle3(state: z0_2): String {
    return state.getValue_2() as String
}

internal fun setPeriodTitle3(state: z0_2, value: String) {
    state.setValue(value)
}

internal fun PlanDayToolbar(
    title: String,
    behavior: TopAppBarScrollBehavior,
    visible: Boolean,
    onCloseClick: () -> Unit,
    composer: Composer,
    changed: Int
) {
    val restartComposer = composer.p(1316021971)
    var flags: Int
    // For each parameter not already marked as known by the caller, record whether it changed
    // since the last composition; these bits decide whether the body can be skipped.
    if ((changed and 0xe) == 0) {
        flags = (if (restartComposer.Q(title)) 4 else 2) or changed
    } else {
        flags = changed
    }
    if ((changed and 0x70) == 0) {
        flags = flags or (if (restartComposer.Q(behavior)) 32 else 16)
    }
    if ((changed and 0x380) == 0) {
        flags = flags or (if (restartComposer.c(visible)) 256 else 128)
    }
    flags = if ((changed and 0x1c00) == 0) flags or (if (restartComposer.l(onCloseClick)) 2048 else 1024) else flags
    // The body is skipped only when every parameter is unchanged and the composer allows skipping.
    if ((flags and 0x16db) == 1170 && restartComposer.s()) {
        restartComposer.z()
    } else {
        if (ComposerKt.I()) {
            ComposerKt.T(1316021971, flags, -1,
                "ru.dalretra.android.presentation.view.plan.summary.PlanDayToolbar (PlanSummaryScreen.kt:555)")
        }
        restartComposer.e(-492369756)
        var stored = restartComposer.f()
        if (stored == Composer.a.a()) {
            // Seeded from the first value of visible; after that only the effect writes it, so it
            // can lag visible by up to 130 ms when showing.
            stored = n2_2.i(visible, null, 2, null)
            restartComposer.I(stored)
        }
        restartComposer.N()
        val statusBarState = stored as z0_2
        // Enter slides in and fades in, exit slides out and fades out, each over 150 ms, so both
        // halves of a transition finish together.
        val enter = EnterExitTransitionKt.I(androidx.compose.animation.core.h_2.k(150, 0, null, 6, null),
            PlanDayToolbarIdentity)
            .b(EnterExitTransitionKt.v(androidx.compose.animation.core.h_2.k(150, 0, null, 6, null), 0.0f, 2, null))
        val exit = EnterExitTransitionKt.L(androidx.compose.animation.core.h_2.k(150, 0, null, 6, null),
            PlanDayToolbarBoxInt)
            .c(EnterExitTransitionKt.x(androidx.compose.animation.core.h_2.k(150, 0, null, 6, null), 0.0f, 2, null))
        val enterExitFlags = flags shr 6 and 0xe
        val content = ComposableLambdaKt.b(restartComposer, 126026667, true) {
                animatedVisibilityScope, contentComposer, contentChanged ->
            if (ComposerKt.I()) {
                ComposerKt.T(126026667, contentChanged, -1,
                    "ru.dalretra.android.presentation.view.plan.summary.PlanDayToolbar.<anonymous> (PlanSummaryScreen.kt:564)")
            }
            val topAppBarDefaults = TopAppBarDefaults.a
            val tabBar = ZenColor.TabBar.instance
            val unselectedColor = tabBar.unselected
            val selectedColor = tabBar.selected
            val icons = ZenColor.Icons.instance
            val colors = topAppBarDefaults.a(unselectedColor, selectedColor, icons.icon,
                ZenColor.Text.instance.primary, icons.icon, contentComposer, TopAppBarDefaults.b shl 15, 0)
            AppBarKt.a(
                ComposableLambdaKt.b(contentComposer, -812943664, true,
                    PlanSummaryScreenPlanDayToolbarClosure3x1(title, flags)),
                null, null,
                ComposableLambdaKt.b(contentComposer, 1217926075, true,
                    PlanSummaryScreenPlanDayToolbarClosure3x2(onCloseClick, flags)),
                null, colors, behavior, contentComposer, flags shl 15 and 0x380000 or 0xc06, 22)
            if (ComposerKt.I()) {
                ComposerKt.S()
            }
        }
        AnimatedVisibilityKt.c(visible, null, enter, exit, null, content, restartComposer,
            enterExitFlags or 0x30d80, 18)
        val visibleKey1 = visible
        val visibleKey2 = visible
        restartComposer.e(511388516)
        // The effect is rebuilt when visible or the state object changes; if neither changed, the
        // block stored in the slot is reused.
        val keysChanged = restartComposer.Q(visibleKey2) or restartComposer.Q(statusBarState)
        var effect = restartComposer.f()
        if (keysChanged || effect == Composer.a.a()) {
            // Hiding takes effect at once; showing waits 130 ms first.
            val effectBlock: suspend CoroutineScope.() -> Unit = {
                if (!visible) {
                    setStatusBarVisible(statusBarState, false)
                } else {
                    // With a 150 ms enter animation, the 130 ms wait switches the status bar
                    // colouring just before the toolbar finishes appearing.
                    delay(130L)
                    setStatusBarVisible(statusBarState, true)
                }
            }
            effect = effectBlock
            restartComposer.I(effect)
        }
        restartComposer.N()
        // Keyed on visible, so each toggle cancels the pending effect; a hide that arrives during
        // the 130 ms wait cancels the delayed show before it sets the state.
        androidx.compose.runtime.a0_2.d(visibleKey1, effect as (suspend CoroutineScope.() -> Unit),
            restartComposer, enterExitFlags or 0x40)
        // While the toolbar counts as visible, the bars follow the scroll behaviour between the
        // unselected and selected tab bar colours; otherwise both take the selected colour with no
        // scroll behaviour.
        if (getStatusBarVisible(statusBarState)) {
            restartComposer.e(-188705131)
            val tabBar = ZenColor.TabBar.instance
            coloredSystemBars(behavior, tabBar.unselected, tabBar.selected, false, false, restartComposer,
                flags shr 3 and 0xe or 0x6000, 8)
            restartComposer.N()
        } else {
            restartComposer.e(-188704883)
            val tabBar = ZenColor.TabBar.instance
            coloredSystemBars(null, tabBar.selected, tabBar.selected, false, false, restartComposer, 6, 24)
            restartComposer.N()
        }
        if (ComposerKt.I()) {
            ComposerKt.S()
        }
    }
    val scope = restartComposer.w()
    if (scope != null) {
        scope.a { updateComposer, updateChanged ->
            PlanDayToolbar(title, behavior, visible, onCloseClick, updateComposer,
                q1_2.a(changed or 1))
        }
    }
}

/**
 * The state holds a Boolean; reading it during composition recomposes the toolbar when the effect
 * flips it.
 */
private fun getStatusBarVisible(state: z0_2): Boolean {
    return state.getValue_2() as Boolean
}

internal fun setStatusBarVisible(state: z0_2, value: Boolean) {
    state.setValue(value)
}
