/*
 * Renders one not-yet-supported company row in a lazy list. invoke passes the scope and index to
 * renderCompany, which reads the company at that index and shows it in CompanyRow with the shared
 * country-name provider.
 */
package ru.dalretra.android.presentation.view.plugins

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import ru.dalretra.mobile.domain.interactor.plugins.NotYetSupportedCompanyVO as Company
import ru.dalretra.mobile.domain.interactor.plugins.PluginVO

/** Содержимое элемента списка компаний. */
class PluginsScreenPluginsScreenInvokeLambdaInlinedItemsDefaultClosure8x1x1x3x4(
    private val items: List<Company>,
    private val countryNameProvider: (String) -> String,
    private val dirty: Int = 0,
    private val onAddManualClick: (String?) -> Unit,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) = scope.renderCompany(index)

    @Composable
    private fun LazyItemScope.renderCompany(item: Int) {
        val company: Company = items[item]
        CompanyRow(
            company = company,
            countryNameProvider = countryNameProvider,
            onCompanyClick = { onAddManualClick(company.companyId) },
        )
    }
}
