/*
 * Emits the top of the sign-in screen as two nested column nodes whose content depends on
 * enterType. The outer column holds an optional back button and spacer, followed by a padded,
 * full-height inner column that shows a title and five step strings through signInTitle. Each
 * column goes through the same sequence: open groups, create or reuse a layout node, push its
 * measure policy, locals and key hash, apply the modifier, emit children, then close everything in
 * reverse. The back button's handler is remembered, so it is rebuilt only when onBackClick or
 * visible changes.
 */
package ru.dalretra.android.presentation.view.auth

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnKt
import androidx.compose.foundation.layout.SpacerKt
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.IconButtonKt
import androidx.compose.runtime.Applier
import androidx.compose.runtime.ComposablesKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerKt
import androidx.compose.runtime.CompositionLocalMap
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SkippableUpdater
import androidx.compose.runtime.Updater
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.LayoutKt
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.res.StringResources_androidKt
import androidx.compose.ui.unit.Dp
import kotlin.jvm.internal.Lambda
import ru.dalretra.android.R

/**
 * Holds the screen parameters for this content lambda. enterType 0 selects the sign-in layout with
 * a back button, and any other value selects the sign-up layout.
 */
internal class SignInScreenSignInScreenClosure9x1x1(
    private val enterType: Int,
    private val onBackClick: Function0<Unit>,
    private val visible: MutableState<Boolean>,
    private val dirty: Int,
) : Lambda<Unit>(2), Function2<Composer, Int, Unit> {
    override fun invoke(composer: Composer, changed: Int) {
        LayoutContent(
            composer,
            changed
        )
    }

    fun LayoutContent(composer: Composer, changed: Int) {
        // When nothing changed and skipping is allowed, the previous output is kept as it is, and
        // no click handler is recreated.
        if ((changed and 11) == 2 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            // Trace events are recorded only while a trace is running. The matching traceEventEnd
            // sits at the end of this branch.
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(
                    -1892312056,
                    changed,
                    -1,
                    "ru.dalretra.android.presentation.view.auth.SignInScreen.<anonymous>.<anonymous>.<anonymous> (SignInScreen.kt:366)"
                )
            }
            // Outer column: optional back button followed by the title column
            composer.startReplaceableGroup(-483455358)
            val columnMeasurePolicy: MeasurePolicy = ColumnKt.columnMeasurePolicy(
                Arrangement.Top,
                Alignment.Start,
                composer,
                0
            )
            // This group wraps node creation and is closed right after the outer node ends.
            composer.startReplaceableGroup(-1323940314)
            val compositeKeyHash: Int = ComposablesKt.getCurrentCompositeKeyHash(composer, 0)
            val localMap: CompositionLocalMap = composer.currentCompositionLocalMap
            val constructor: Function0<ComposeUiNode> = ComposeUiNode.Constructor
            // The outer column gets a bare Modifier, so it takes only the size its children need.
            val materializerOf = LayoutKt.modifierMaterializerOf(Modifier)
            if (composer.applier !is Applier<*>) {
                ComposablesKt.invalidApplier()
            }
            // On the first composition a new ComposeUiNode is built from the constructor. On later
            // passes the existing node is reused in place.
            composer.startReusableNode()
            if (composer.inserting) {
                composer.createNode(constructor)
            } else {
                composer.useNode()
            }
            val updater = Updater<ComposeUiNode>(composer)
            updater.set(columnMeasurePolicy, ComposeUiNode.SetMeasurePolicy)
            updater.set(localMap, ComposeUiNode.SetResolvedCompositionLocals)
            val setCompositeKeyHash = ComposeUiNode.SetCompositeKeyHash
            // The key hash is written to the node only when the node is new or the stored hash
            // differs from the current one. This saves a node update on ordinary recompositions.
            if (composer.inserting || composer.rememberedValue() != compositeKeyHash) {
                composer.updateRememberedValue(compositeKeyHash)
                composer.apply(compositeKeyHash, setCompositeKeyHash)
            }
            // Applies the modifier chain to the node that was just created or reused, so this call
            // must come after the node setup.
            materializerOf(
                SkippableUpdater(composer),
                composer,
                0
            )
            composer.startReplaceableGroup(2058660585)
            composer.startReplaceableGroup(-532109394)
            // enterType 0 adds a 42 dp back icon button followed by a 42 dp spacer before the
            // inner column. For any other value nothing is emitted here.
            if (enterType == 0) {
                val buttonModifier: Modifier = Modifier.size(Dp(42f))
                // The handler is rebuilt when onBackClick or visible changed, or when the slot
                // still holds Composer.Empty on the first pass. Otherwise IconButton receives the
                // same instance again.
                composer.startReplaceableGroup(511388516)
                val invalid: Boolean = composer.changed(onBackClick) or composer.changed(visible)
                var onClick: Any? = composer.rememberedValue()
                if (invalid || onClick === Composer.Empty) {
                    onClick = SignInScreenSignInScreenClosure9x1x1x1x1x1(visible, onBackClick)
                    composer.updateRememberedValue(onClick)
                }
                composer.endReplaceableGroup()
                // The icon drawn inside the button comes from the shared ComposableSingletons
                // lambda, not from this class.
                IconButtonKt.IconButton(
                    onClick as Function0<Unit>,
                    buttonModifier,
                    false,
                    null,
                    null,
                    `ComposableSingletons$SignInScreenKt`.INSTANCE.`lambda-3`,
                    composer,
                    196656,
                    28
                )
                SpacerKt.Spacer(
                    Modifier.size(Dp(42f)),
                    composer,
                    6
                )
            }
            // This group is opened and closed whatever enterType is, so the group structure stays
            // the same in both cases.
            composer.endReplaceableGroup()
            // The inner column fills the available height and is inset 24 dp on the left and
            // right, with no vertical padding.
            val contentModifier: Modifier = Modifier
                .fillMaxHeight()
                .padding(horizontal = Dp(24f), vertical = Dp(0f))
            // Inner column with the title and the list of steps
            composer.startReplaceableGroup(-483455358)
            val contentMeasurePolicy: MeasurePolicy = ColumnKt.columnMeasurePolicy(
                Arrangement.Top,
                Alignment.Start,
                composer,
                0
            )
            composer.startReplaceableGroup(-1323940314)
            val contentKeyHash: Int = ComposablesKt.getCurrentCompositeKeyHash(composer, 0)
            val contentLocalMap: CompositionLocalMap = composer.currentCompositionLocalMap
            val contentConstructor: Function0<ComposeUiNode> = ComposeUiNode.Constructor
            val contentMaterializerOf = LayoutKt.modifierMaterializerOf(contentModifier)
            if (composer.applier !is Applier<*>) {
                ComposablesKt.invalidApplier()
            }
            composer.startReusableNode()
            if (composer.inserting) {
                composer.createNode(contentConstructor)
            } else {
                composer.useNode()
            }
            val contentUpdater = Updater<ComposeUiNode>(composer)
            contentUpdater.set(contentMeasurePolicy, ComposeUiNode.SetMeasurePolicy)
            contentUpdater.set(contentLocalMap, ComposeUiNode.SetResolvedCompositionLocals)
            val setContentKeyHash = ComposeUiNode.SetCompositeKeyHash
            if (composer.inserting || composer.rememberedValue() != contentKeyHash) {
                composer.updateRememberedValue(contentKeyHash)
                composer.apply(contentKeyHash, setContentKeyHash)
            }
            contentMaterializerOf(
                SkippableUpdater(composer),
                composer,
                0
            )
            composer.startReplaceableGroup(2058660585)
            // enterType 0 shows the sign-in heading with steps AllBanks, TransactionHistory,
            // Analytics, Plan and FreeMoney. Any other value, for example 1, puts a 24 dp spacer
            // before the sign-up heading with ConnectBanks, ExpenseAnalysis, Plan, FreeMoney and
            // Savings.
            if (enterType == 0) {
                // Each branch opens a group with its own key, so switching enterType replaces the
                // title content instead of reusing the other branch's slots.
                composer.startReplaceableGroup(385875713)
                // signInTitle receives the resolved title, the five step strings in list order,
                // and false on this path. The sign-up path passes true.
                SignInScreenKt.signInTitle(
                    StringResources_androidKt.stringResource(R.string.signIn_signInTitle, composer, 0),
                    listOf(
                        StringResources_androidKt.stringResource(R.string.signIn_stepAllBanks, composer, 0),
                        StringResources_androidKt.stringResource(R.string.signIn_stepTransactionHistory, composer, 0),
                        StringResources_androidKt.stringResource(R.string.signIn_stepAnalytics, composer, 0),
                        StringResources_androidKt.stringResource(R.string.signIn_stepPlan, composer, 0),
                        StringResources_androidKt.stringResource(R.string.signIn_stepFreeMoney, composer, 0)
                    ),
                    false,
                    composer,
                    0,
                    4
                )
                composer.endReplaceableGroup()
            } else {
                composer.startReplaceableGroup(385876353)
                SpacerKt.Spacer(
                    Modifier.size(Dp(24f)),
                    composer,
                    6
                )
                SignInScreenKt.signInTitle(
                    StringResources_androidKt.stringResource(R.string.signIn_signUpTitle, composer, 0),
                    listOf(
                        StringResources_androidKt.stringResource(R.string.signIn_stepConnectBanks, composer, 0),
                        StringResources_androidKt.stringResource(R.string.signIn_stepExpenseAnalysis, composer, 0),
                        StringResources_androidKt.stringResource(R.string.signIn_stepPlan, composer, 0),
                        StringResources_androidKt.stringResource(R.string.signIn_stepFreeMoney, composer, 0),
                        StringResources_androidKt.stringResource(R.string.signIn_stepSavings, composer, 0)
                    ),
                    true,
                    composer,
                    384,
                    0
                )
                composer.endReplaceableGroup()
            }
            // Groups and nodes close in reverse order of opening: the inner content group, the
            // inner node and its two groups, then the outer content group, the outer node and its
            // two groups. Every start must keep a matching end.
            composer.endReplaceableGroup()
            composer.endNode()
            composer.endReplaceableGroup()
            composer.endReplaceableGroup()
            composer.endReplaceableGroup()
            composer.endNode()
            composer.endReplaceableGroup()
            composer.endReplaceableGroup()
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd()
            }
        }
    }
}
