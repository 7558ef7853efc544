/*
 * Renders the plugin-picking screen and the rows it lists: a collapsing-toolbar scaffold whose
 * body passes the saved search text, list state, coroutine scope and every callback to a separate
 * list composable. Bank rows and company rows look up their icons at runtime by building drawable
 * resource names from the company id or country code. When that lookup fails, they fall back to
 * one shared default drawable. No click is handled here; each row only forwards it to the callback
 * it was given.
 */
package ru.dalretra.android.presentation.view.plugins

import android.content.Context
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.ripple
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import ru.dalretra.mobile.domain.interactor.plugins.NotYetSupportedCompanyVO as Company2
import me.onebone.toolbar.CollapsingToolbar
import me.onebone.toolbar.CollapsingToolbarScaffold
import me.onebone.toolbar.CollapsingToolbarScaffoldState
import me.onebone.toolbar.ScrollStrategy
import me.onebone.toolbar.rememberCollapsingToolbarScaffoldState
import me.onebone.toolbar.rememberCollapsingToolbarState
import ru.dalretra.android.R
import ru.dalretra.android.presentation.view.theme.ZenColor
import ru.dalretra.android.presentation.view.theme.ZenTypography
import ru.dalretra.android.presentation.view.theme.title
import ru.dalretra.mobile.domain.interactor.plugins.PluginVO
import ru.dalretra.mobile.presentation.presenter.plugins.PluginsScreenState
import java.util.Locale

/**
 * Row for adding an account by hand: a fixed add icon, then the given title above the given
 * description, with the whole row clickable.
 */
@Composable
internal fun AddAccountRow(
    title: String,
    desc: String,
    onManualAddClick: () -> Unit = {}
) {
    // Remembered so the same interaction source survives recompositions and the ripple keeps its
    // press state.
    val interactionSource = remember { MutableInteractionSource() }
    // Clickable sits before padding, so the ripple and the touch target cover the padded area too.
    Row(modifier = Modifier
        .fillMaxWidth()
        .clickable(
            interactionSource = interactionSource,
            indication = ripple(bounded = true),
            onClick = { onManualAddClick() }
        )
        .padding(horizontal = 16.dp, vertical = 8.dp),
    ) {
        Image(
            painter = painterResource(R.drawable.ic_acc_add),
            contentDescription = "google icon",
        )
        Spacer(Modifier.width(26.dp))
        Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text(
                title,
                style = ZenTypography.RegularTextStyles.labelSmallStyle
            )
            Text(
                desc,
                style = ZenTypography.sectionTitleStyle
            )
        }
    }
}


/**
 * Bank row in pluginsList
 * @param bank is bank info ([PluginVO])
 * @param countryNameProvider is a function to get localized country name from country code
 * @param onBankClick onClick handler
 */
@Composable
internal fun BankRow(
    bank: PluginVO,
    countryNameProvider: (String) -> String,
    onBankClick: () -> Unit = {},
) {
    // Same pattern as the manual-add row: one remembered source per row drives the bounded ripple.
    val interactionSource = remember { MutableInteractionSource() }
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(
                interactionSource = interactionSource,
                indication = ripple(bounded = true),
                onClick = { onBankClick() }
            )
            .padding(all = 16.dp),
        verticalAlignment = Alignment.Top
    ) {
        // The icon comes from the company id through bankIconResId, so an id with no matching
        // drawable shows the unknown-bank fallback instead of failing.
        Image(
            painter = painterResource(bankIconResId(bank.companyId, LocalContext.current)),
            contentDescription = "bank icon",
            modifier = Modifier
                .padding(top = 4.dp)
                .size(24.dp)
        )
        Spacer(Modifier.width(24.dp))
        Column {
            Text(text = bank.title, style = title)
            Spacer(Modifier.height(2.dp))
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The country part (flag, country name and divider) appears only when the country
                // is neither null nor empty; otherwise the line starts straight with the
                // users-connected label.
                if (bank.country.isNullOrEmpty().not()) {
                    if (bank.country != null) {
                        FlagIcon(bank.country!!)
                        Spacer(Modifier.width(8.dp))
                    }

                    // The localized country name is formatted into a divider string resource, so
                    // the separator after it is defined by the resource, not by this code.
                    Text(
                        text = stringResource(
                            R.string.plugins_pick_bank_country_divider,
                            countryNameProvider(bank.country!!)
                        ),
                        style = ZenTypography.sectionTitleStyle
                    )
                    Spacer(Modifier.width(4.dp))
                }

                Text(
                    text = stringResource(R.string.plugins_usersConnected),
                    style = ZenTypography.sectionTitleStyle
                )
                Spacer(Modifier.width(12.dp))
                Icon(
                    painter = painterResource(R.drawable.ic_person_16px),
                    contentDescription = "",
                    tint = ZenColor.sheet
                )
                Spacer(Modifier.width(6.dp))
                // Small counts are hidden behind a fixed label, and larger ones are grouped using
                // the default locale. For example, 99 shows "< 100", while 12345 shows "12,345" in
                // an English locale. The leading left-to-right mark keeps "< 100" in order inside
                // right-to-left text.
                Text(
                    text = if (bank.numberOfCurrentUsers < 100) "\u200E< 100"
                    else String.format("%,d", bank.numberOfCurrentUsers),
                    fontWeight = FontWeight.Bold,
                    style = ZenTypography.sectionTitleStyle
                )
            }
        }

        // Only paid banks get the extra icon.
        if (bank.isSubscriptionRequired) {
            // The weighted spacer takes all the leftover width and pushes the icon to the row's
            // end edge.
            Spacer(Modifier.weight(1f))
            Image(
                painter = painterResource(R.drawable.ic_lotus_red),
                contentDescription = "Paid bank",
                modifier = Modifier.size(24.dp)
            )
        }
    }
}


/**
 * Company row in pluginsList
 * @param company is company info ([Company2])
 * @param countryNameProvider is a function to get localized country name from country code
 * @param onCompanyClick onClick handler
 */
@Composable
internal fun CompanyRow(
    company: Company2,
    countryNameProvider: (String) -> String,
    onCompanyClick: () -> Unit = {},
) {
    // Company rows reuse the bank row layout and padding but show no user count or paid marker.
    val interactionSource = remember { MutableInteractionSource() }
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(
                interactionSource = interactionSource,
                indication = ripple(bounded = true),
                onClick = { onCompanyClick() }
            )
            .padding(all = 16.dp),
        verticalAlignment = Alignment.Top
    ) {
        Image(
            painter = painterResource(bankIconResId(company.companyId, LocalContext.current)),
            contentDescription = "bank icon",
            modifier = Modifier
                .padding(top = 4.dp)
                .size(24.dp)
        )
        Spacer(Modifier.width(24.dp))
        Column {
            Text(text = company.title, style = title)
            Spacer(Modifier.height(2.dp))
            // Here the 8dp gap comes from spacedBy instead of explicit spacers, so the flag and
            // the name stay evenly apart.
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // A null or empty country leaves this inner row empty, so only the title is
                // visible.
                if (company.country.isNullOrEmpty().not()) {
                    FlagIcon(company.country!!)
                    Text(
                        text = countryNameProvider(company.country!!),
                        style = ZenTypography.sectionTitleStyle
                    )
                }
            }
        }
    }
}

/**
 * Shows country flag icon
 * @param country country code
 */
@Composable
internal fun FlagIcon(country: String) {
    // Cropped to a circle with a 1dp border. Clip comes before border, so the border is drawn on
    // the clipped circle. An unknown code falls back to the default drawable from
    // countryFlagResId.
    Image(
        painter = painterResource(countryFlagResId(country, LocalContext.current)),
        contentDescription = "flag",
        modifier = Modifier
            .size(16.dp)
            .clip(CircleShape)
            .border(1.dp, ZenColor.secondary, CircleShape),
        contentScale = ContentScale.Crop
    )
}

/**
 * Entry point of the screen. The caller supplies the state and callbacks. By default,
 * countryNameProvider returns the code unchanged, so "RU" is shown as "RU".
 */
@Composable
fun PluginsScreen(
    state: PluginsScreenState,
    onQueryChange: (String) -> Unit = {},
    onAddManualClick: (String?) -> Unit = {},
    onBankClick: (PluginVO) -> Unit = {},
    onWriteUsClick: () -> Unit = {},
    onBackClick: () -> Unit = {},
    countryNameProvider: (String) -> String = { it },
) {
    // The toolbar state and the scaffold state are separate objects: the first is passed to
    // CollapsingToolbar and the second to the scaffold.
    val collapsingToolbarState = rememberCollapsingToolbarState()
    // The query text is kept with rememberSaveable, so it survives configuration changes. It is
    // handed down as a state holder, not a plain string, so the list composable can both read and
    // update it.
    val text = rememberSaveable { mutableStateOf("") }
    val scaffoldState: CollapsingToolbarScaffoldState = rememberCollapsingToolbarScaffoldState()
    // With EnterAlwaysCollapsed, the toolbar reappears in collapsed form as soon as the user
    // scrolls back, and expands fully only when the content reaches its top.
    val scrollStrategy = ScrollStrategy.EnterAlwaysCollapsed
    CollapsingToolbarScaffold(
        modifier = Modifier.background(ZenColor.background),
        state = scaffoldState,
        scrollStrategy = scrollStrategy,
        toolbar = {
            CollapsingToolbar(
                state = collapsingToolbarState,
                content = { PluginsScreenPluginsScreenClosure7x1(onBackClick)(this) }
            )
        },
        body = {
            val scope = rememberCoroutineScope()
            val lazyListState = rememberLazyListState()

            CompositionLocalProvider(
                LocalContentColor provides MaterialTheme.colorScheme.onSurface
            ) {
                // The list state and the coroutine scope are remembered inside the body, so they
                // live as long as the body's composition. The body content is wrapped so that it
                // uses the theme's onSurface colour as its default content colour.
                PluginsScreenPluginsScreenClosure8x1(
                    listState = lazyListState,
                    state = state,
                    textDelegate = text,
                    onQueryChange = onQueryChange,
                    coroutineScope = scope,
                    onAddManualClick = onAddManualClick,
                    countryNameProvider = countryNameProvider,
                    onBankClick = onBankClick,
                    onWriteUsClick = onWriteUsClick
                )()
            }
        }
    )
}

/**
 * Builds "ic_bank_<id>_54px" from the id, so "abc" becomes "ic_bank_abc_54px", and resolves it
 * against the app's package.
 */
private fun bankIconResId(name: String, context: Context?): Int {
    val resName = "ic_bank_${name}_54px"
    val id = context?.resources?.getIdentifier(resName, "drawable", context.packageName)
    // getIdentifier returns 0 for a missing name, and a null context gives a null id. Both cases
    // fall back to the unknown-bank drawable.
    return if (id != null && id != 0) id else R.drawable.ic_unknown_bank_24px
}

private fun countryFlagResId(name: String, context: Context?): Int {
    // Resource names are ASCII, so the case conversion must not depend on the user's locale
    val resName = "country_${name.lowercase(Locale.ROOT)}"
    // For example, "RU" is looked up as "country_ru".
    val id = context?.resources?.getIdentifier(resName, "drawable", context.packageName)
    // A missing flag falls back to the same unknown-bank drawable as a missing bank icon.
    return if (id != null && id != 0) id else R.drawable.ic_unknown_bank_24px
}
