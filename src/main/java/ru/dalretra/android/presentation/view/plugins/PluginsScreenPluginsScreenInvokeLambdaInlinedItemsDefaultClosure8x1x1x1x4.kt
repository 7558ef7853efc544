/*
 * Renders one bank row in a lazy list. invoke passes the list scope and index to renderBank, which
 * reads the plugin at that index and shows it in BankRow with the shared country-name provider.
 */
package ru.dalretra.android.presentation.view.plugins

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import ru.dalretra.mobile.domain.interactor.plugins.PluginVO

/** Содержимое элемента списка банков. */
class PluginsScreenPluginsScreenInvokeLambdaInlinedItemsDefaultClosure8x1x1x1x4(
    private val items: List<PluginVO>,
    private val countryNameProvider: (String) -> String,
    private val dirty: Int = 0,
    private val onBankClick: (PluginVO) -> Unit,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) = scope.renderBank(index)

    @Composable
    private fun LazyItemScope.renderBank(item: Int) {
        val plugin: PluginVO = items[item]
        // The click lambda captures the plugin itself, so a tap reports this bank object rather
        // than its index.
        BankRow(
            bank = plugin,
            countryNameProvider = countryNameProvider,
            onBankClick = { onBankClick(plugin) },
        )
    }
}
