/*
 * Builds one lazy-list item for the plugins screen when a bank is missing. It shows a heading
 * chosen from isNotFound and state.isNoBankInList, then a description in which the "write to us"
 * phrase can be tapped to call onWriteUsClick. When state.isNoBankInList is true, a row below it
 * lets the user add an account by hand through onAddManualClick.
 */
package ru.dalretra.android.presentation.view.plugins

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.text.ClickableText
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.unit.dp
import ru.dalretra.android.R
import ru.dalretra.android.presentation.view.theme.ZenColor
import ru.dalretra.android.presentation.view.theme.ZenTypography
import ru.dalretra.android.presentation.view.theme.bodyMedium
import ru.dalretra.mobile.domain.interactor.plugins.PluginVO
import ru.dalretra.mobile.presentation.presenter.plugins.PluginsScreenState

/**
 * Элемент списка: «банк не найден» / «нет банка в списке», ссылка «написать нам»
 * и строка ручного добавления счёта.
 */
internal class PluginsScreenPluginsScreenClosure8x1x1x5(
    private val state: PluginsScreenState,
    private val onAddManualClick: (String?) -> Unit,
    private val dirty: Int = 0,
    private val isNotFound: Boolean,
    private val onWriteUsClick: () -> Unit,
) : @Composable (LazyItemScope) -> Unit {
    /**
     * Runs the item body with the list scope as its receiver, so the lazy list can call this
     * object like an ordinary item lambda.
     */
    @Composable
    override fun invoke(scope: LazyItemScope) = scope.renderItem()

    @Composable
    private fun LazyItemScope.renderItem() {
        Column(
            horizontalAlignment = Alignment.Start,
            verticalArrangement = Arrangement.spacedBy(space = 16.dp),
        ) {
            // The outer column adds 16.dp after this spacer, so the text block starts 32.dp below
            // the top of the item.
            Spacer(modifier = Modifier.size(size = 16.dp))
            Column(
                modifier = Modifier.padding(horizontal = 16.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                // isNotFound takes precedence over state.isNoBankInList. If both are false, no
                // heading resource is chosen.
                val resId =
                    when {
                        isNotFound -> R.string.plugins_bankNotFound
                        state.isNoBankInList -> R.string.plugins_noBankInList
                        else -> null
                    }
                // When no resource is chosen, the text becomes an empty string, so the heading
                // Text is still composed but shows nothing.
                Text(
                    text = resId?.let { stringResource(id = it) }.orEmpty(),
                    style = bodyMedium,
                )
                if (isNotFound) {
                    Text(
                        text = stringResource(id = R.string.plugins_bankNotFoundDescription),
                        style = ZenTypography.sectionTitleStyle,
                        modifier = Modifier.padding(top = 8.dp),
                    )
                }
                // The same phrase is passed in as the format argument and then searched for, so
                // the tappable range covers exactly the words the user reads.
                val writeToUs = stringResource(id = R.string.plugins_writeToUs)
                val descriptionText =
                    stringResource(id = R.string.plugins_noBankInListDescription, writeToUs)
                // The span runs from the phrase's first occurrence for its length. For example, a
                // 10-character phrase found at index 25 spans 25 to 35.
                val linkStart = descriptionText.indexOf(writeToUs)
                val annotatedString =
                    buildAnnotatedString {
                        append(descriptionText)
                        // The click handler looks up the "link" tag, and the colour span below
                        // covers the same range, so the highlighted part is the tappable part.
                        addStringAnnotation(
                            tag = "link",
                            annotation = "link",
                            start = linkStart,
                            end = linkStart + writeToUs.length,
                        )
                        addStyle(
                            style = SpanStyle(color = ZenColor.primary),
                            start = linkStart,
                            end = linkStart + writeToUs.length,
                        )
                    }
                Spacer(modifier = Modifier.size(8.dp))
                // remember is keyed on the text and the callback, so the click handler is kept
                // across recompositions until either of them changes.
                ClickableText(
                    text = annotatedString,
                    style = ZenTypography.sectionTitleStyle,
                    onClick =
                        remember(annotatedString, onWriteUsClick) {
                            { offset: Int ->
                                // Реагируем только на клик по части текста с аннотацией "link"
                                val annotation = annotatedString.getStringAnnotations("link", offset, offset).firstOrNull()
                                // The lookup passes the tap offset as both start and end, so it
                                // finds the annotation only for taps inside the span. With 25 to
                                // 35, a tap at 30 fires and a tap at 5 does not.
                                if (annotation != null) onWriteUsClick()
                            }
                        },
                )
            }
            // This row passes null to onAddManualClick, in place of the company id that company
            // rows pass to the same callback.
            if (state.isNoBankInList) {
                AddAccountRow(
                    title = stringResource(id = R.string.addAccountPopup_account),
                    desc = stringResource(id = R.string.plugins_forManualAccounting),
                    onManualAddClick = remember(onAddManualClick) { { onAddManualClick(null) } },
                )
            }
        }
    }
}
