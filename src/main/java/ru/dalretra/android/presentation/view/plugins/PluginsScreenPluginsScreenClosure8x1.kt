/*
 * Renders the plugin search screen body as one LazyColumn. It shows a pinned search header, an
 * optional manual-add entry, matching banks, then not-connected companies, and a footer once a
 * query is typed. What appears depends on PluginsScreenState as read during composition, and the
 * callbacks are handed on to the child closures. The same listState drives the column and is also
 * given to the header.
 */
package ru.dalretra.android.presentation.view.plugins

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.domain.interactor.plugins.PluginVO
import ru.dalretra.mobile.presentation.presenter.plugins.PluginsScreenState

@OptIn(ExperimentalFoundationApi::class)
internal class PluginsScreenPluginsScreenClosure8x1(
    private val listState: LazyListState,
    private val state: PluginsScreenState,
    private val textDelegate: MutableState<String>,
    private val onQueryChange: (String) -> Unit,
    private val coroutineScope: CoroutineScope,
    private val onAddManualClick: (String?) -> Unit,
    private val dirty: Int = 0,
    private val countryNameProvider: (String) -> String,
    private val onBankClick: (PluginVO) -> Unit,
    private val onWriteUsClick: () -> Unit,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .padding(top = 8.dp, bottom = 0.dp, start = 0.dp, end = 0.dp),
            state = listState,
        ) {
            // The header stays pinned while the list scrolls, and it gets the same listState and
            // coroutineScope as the column.
            stickyHeader(
                content = {
                    PluginsScreenPluginsScreenClosure8x1x1x1(
                        textDelegate,
                        onQueryChange,
                        coroutineScope,
                        listState,
                    )(this)
                },
            )
            // Both conditions must hold, so the entry disappears as soon as the query has any
            // text.
            if (state.query.isEmpty() && state.isManualAddAvailable) {
                item { PluginsScreenPluginsScreenClosure8x1x1x2(onAddManualClick, dirty)(this) }
            }
            // A null searchResult adds neither the spacer nor any bank rows, while a non-null but
            // empty banks list still adds the 8 dp spacer.
            state.searchResult?.banksList?.let { results ->
                item { Spacer(modifier = Modifier.height(8.dp)) }
                // Items have neither keys nor content types
                items(
                    results.size,
                    null,
                    PluginsScreenPluginsScreenInvokeLambdaInlinedItemsDefaultClosure8x1x1x1x3(
                        { _: Any? -> null },
                        results,
                    ),
                ) {
                    PluginsScreenPluginsScreenInvokeLambdaInlinedItemsDefaultClosure8x1x1x1x4(
                        results,
                        countryNameProvider,
                        dirty,
                        onBankClick,
                    )(this, it)
                }
            }
            // The NotConnectedBanks heading appears only when there is at least one company.
            // Company rows receive onAddManualClick rather than onBankClick.
            state.searchResult?.companiesList?.let { results ->
                if (results.isNotEmpty()) {
                    item { NotConnectedBanks() }
                }
                items(
                    results.size,
                    null,
                    PluginsScreenPluginsScreenInvokeLambdaInlinedItemsDefaultClosure8x1x1x3x3(
                        { _: Any? -> null },
                        results,
                    ),
                ) {
                    PluginsScreenPluginsScreenInvokeLambdaInlinedItemsDefaultClosure8x1x1x3x4(
                        results,
                        countryNameProvider,
                        dirty,
                        onAddManualClick,
                    )(this, it)
                }
            }
            if (state.query.isNotEmpty()) {
                // This is true only when searchResult exists and both lists are empty; a null
                // searchResult gives null == true, which is false.
                val isNoResults = state.searchResult?.run {
                    banksList.isEmpty() && companiesList.isEmpty()
                } == true
                item {
                    PluginsScreenPluginsScreenClosure8x1x1x5(
                        state,
                        onAddManualClick,
                        dirty,
                        isNoResults,
                        onWriteUsClick,
                    )(this)
                }
            }
        }
    }
}
