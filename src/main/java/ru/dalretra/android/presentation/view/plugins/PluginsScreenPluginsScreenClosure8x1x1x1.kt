/*
 * Composable lazy-list item that draws a rounded search field on the screen background. The text
 * is kept in the MutableState passed in, so the caller owns it and sees every edit. Each edit is
 * also sent to onQueryChange. Each edit then starts a coroutine in the given scope that scrolls
 * the given list state back to its first item. All state comes from the constructor, so the caller
 * must pass the same list state that backs the visible list.
 */
package ru.dalretra.android.presentation.view.plugins

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import ru.dalretra.android.R
import ru.dalretra.android.presentation.view.theme.SearchTextField
import ru.dalretra.android.presentation.view.theme.ZenColor

/**
 * A coroutine scope is needed because scrollToItem is a suspend function, and onValueChange is a
 * plain callback that cannot call it directly.
 */
internal class PluginsScreenPluginsScreenClosure8x1x1x1(
    private val textDelegate: MutableState<String>,
    private val onQueryChange: (String) -> Unit,
    private val coroutineScope: CoroutineScope,
    private val listState: LazyListState,
) : @Composable (LazyItemScope) -> Unit {

    @Composable
    override fun invoke(itemScope: LazyItemScope) {
        Column(
            modifier = Modifier
                .background(ZenColor.background)
                .padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            SearchTextField(
                value = textDelegate.value,
                onValueChange = {
                    textDelegate.value = it
                    onQueryChange(it)
                    // Jump back to the top of the list for the new query
                    coroutineScope.launch {
                        listState.scrollToItem(0)
                    }
                },
                placeholderText = stringResource(R.string.search),
                leadingIcon = {
                    Icon(Icons.Default.Search, contentDescription = null)
                },
                modifier = Modifier
                    .background(ZenColor.pressed, RoundedCornerShape(8.dp))
                    .padding(horizontal = 4.dp)
                    .height(40.dp)
            )
            // A 4 dp gap under the 40 dp field, inside the column's 16 dp side padding, separates
            // it from the next item.
            Spacer(modifier = Modifier.height(4.dp))
        }
    }

}
