/*
 * Shared composable lambdas for the plugins screen: a search icon, a row spacer and a header for
 * lazy-list items, plus preview lambdas that pass fixed sample data to showBankRow and
 * pluginsScreen. Each lambda is stored as a val on a nested object, so it is built once and the
 * same instance is reused by every caller. The previews build PluginsScreenState by hand to cover
 * a filled list, an active search and the empty state. Their country resolver ignores its input
 * and always returns the same text.
 */
package ru.dalretra.android.presentation.view.plugins

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import company.Company
import ru.dalretra.android.R
import ru.dalretra.android.presentation.view.theme.ZenColor
import ru.dalretra.android.presentation.view.theme.ZenTypography
import ru.dalretra.android.presentation.view.theme.bodyMedium
import ru.dalretra.mobile.domain.interactor.plugins.PluginSearchResult
import ru.dalretra.mobile.domain.interactor.plugins.PluginVO
import ru.dalretra.mobile.presentation.presenter.plugins.PluginsScreenState

internal object ComposableSingletons {
    /**
     * Groups the lambdas used by the plugins screen so callers reach them as
     * ComposableSingletons.PluginsScreenKt.name.
     */
    internal object PluginsScreenKt {

        /**
         * Draws a 19dp search glyph tinted with ZenColor.sheet; its content description is a fixed
         * literal rather than a string resource.
         */
        val searchIcon: @Composable () -> Unit = {
            Icon(
                painter = painterResource(id = R.drawable.ic_search_gray),
                contentDescription = "search_icon",
                modifier = Modifier
                    .size(19.dp),
                tint = ZenColor.sheet
            )
        }

        /**
         * Its LazyItemScope receiver means it can only be passed where lazy-list item content is
         * expected, giving a 12dp vertical gap.
         */
        val itemSpacer: @Composable LazyItemScope.() -> Unit = {
            Spacer(modifier = Modifier.height(12.dp))
        }

        /**
         * Header item for the not-connected banks section, indented 16dp on each side.
         */
        val notConnectedBanksHeader: @Composable LazyItemScope.() -> Unit = {
            Column(
                modifier = Modifier.padding(horizontal = 16.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // spacedBy(8dp) also puts a gap after this spacer, so the title sits 16 + 8 = 24dp
                // below the top of the item.
                Spacer(modifier = Modifier.height(16.dp))
                Text(
                    text = stringResource(R.string.plugins_notConnectedBanks),
                    style = bodyMedium()
                )
                Text(
                    text = stringResource(R.string.plugins_notConnectedBanksDescription),
                    style = ZenTypography.sectionTitleStyle()
                )
                // With the 8dp arrangement gap before it, this leaves 8 + 8 = 16dp between the
                // description and the next item.
                Spacer(modifier = Modifier.height(8.dp))
            }
        }

        /**
         * Stacks three rows in a plain Column, not a lazy list, so all of them are laid out at
         * once in the preview.
         */
        val bankRowsPreview: @Composable () -> Unit = {
            Column {
                // The samples differ only in id, name and the last boolean: false here, true in
                // the other two rows.
                showBankRow(
                    PluginVO(
                        "12",
                        "Bank",
                        "ru",
                        1202,
                        "ds",
                        false
                    ),
                    { "Россия" }
                )
                showBankRow(
                    PluginVO(
                        "23",
                        "Paid Bank",
                        "ru",
                        1202,
                        "ds",
                        true
                    ),
                    { "Россия" }
                )
                showBankRow(
                    PluginVO(
                        "34",
                        "Locked Bank",
                        "ru",
                        1202,
                        "ds",
                        true
                    ),
                    { "Россия" }
                )
            }
        }

        /**
         * Preview of the connected, non-empty screen with no search text.
         */
        val pluginsScreenPreview: @Composable () -> Unit = {
            pluginsScreen(
                state = PluginsScreenState(
                    isConnected = true,
                    isEmpty = false,
                    searchQuery = "",
                    searchResult = PluginSearchResult("", listOf(
                        PluginVO(
                            "1",
                            "Альфа-банк",
                            "UK",
                            1000,
                            "4",
                            false
                        ),
                        PluginVO(
                            "2",
                            "Сбербанк",
                            "BY",
                            100,
                            "4624",
                            false
                        ),
                        PluginVO(
                            "3",
                            "Тинькофф банк",
                            "RU",
                            10,
                            "4902",
                            false
                        )
                    ), emptyList<Company>())
                ),
                countryResolver = { "Россия" }
            )
        }

        /**
         * Preview of an active search; the query is repeated as the first argument of
         * PluginSearchResult so the state and the result carry the same text.
         */
        val pluginsScreenSearchPreview: @Composable () -> Unit = {
            pluginsScreen(
                state = PluginsScreenState(
                    isConnected = true,
                    isEmpty = false,
                    searchQuery = "аль",
                    searchResult = PluginSearchResult("аль", listOf(
                        PluginVO(
                            "1",
                            "Альфа-банк",
                            "UK",
                            1000,
                            "4",
                            false
                        )
                    ), listOf(
                        Company("1", "Альянс-банк", "RU", 1),
                        Company("2", "Societe general", "FR", 2),
                        Company("3", "Al Jazeera", "UAE", 3)
                    ))
                ),
                countryResolver = { "Россия" }
            )
        }

        /**
         * Preview of the empty state, where isEmpty is true and searchResult is null, so
         * pluginsScreen is shown with no result at all.
         */
        val pluginsScreenEmptyPreview: @Composable () -> Unit = {
            pluginsScreen(
                state = PluginsScreenState(
                    isConnected = true,
                    isEmpty = true,
                    searchQuery = "",
                    searchResult = null
                ),
                countryResolver = { "Россия" }
            )
        }
    }
}
