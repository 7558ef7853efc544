package ru.dalretra.android.presentation.view.theme

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import ru.dalretra.android.R

/**
 * A toolbar whose title toggles an expandable area below it: back, the title with an arrow that
 * shows whether the area is expanded, a link back to the current period when asked for, and
 * settings.
 */
@Composable
fun ExpandableToolbar(
    title: String,
    expanded: Boolean,
    showCurrentPeriodLink: Boolean,
    onTitleClick: () -> Unit,
    onSettingsClick: () -> Unit,
    onCurrentPeriodClick: () -> Unit,
    onBackClick: () -> Unit
) {
    Row(
        modifier = Modifier.fillMaxWidth().height(56.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        IconButton(onClick = onBackClick) {
            Icon(painter = painterResource(R.drawable.ic_back), contentDescription = stringResource(R.string.back))
        }
        Row(
            modifier = Modifier.weight(1f).clickable(onClick = onTitleClick).padding(vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = title,
                style = ZenTypography.RegularTextStyles.bodyLargeStyle,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            Icon(
                painter = painterResource(
                    if (expanded) R.drawable.ic_keyboard_arrow_up_black_24dp else R.drawable.ic_keyboard_arrow_down_black_24dp
                ),
                contentDescription = null
            )
        }
        if (showCurrentPeriodLink) {
            TextButton(onClick = onCurrentPeriodClick) {
                Text(text = stringResource(R.string.today), color = ZenColor.ButtonLink.text)
            }
        }
        IconButton(onClick = onSettingsClick) {
            Icon(painter = painterResource(R.drawable.ic_settings), contentDescription = null)
        }
    }
}

/**
 * The round add button of a screen.
 */
@Composable
fun FloatingAddButton(onClick: () -> Unit) {
    androidx.compose.material3.FloatingActionButton(
        onClick = onClick,
        containerColor = ZenColor.primary,
        contentColor = ZenColor.solidWhite,
        shape = androidx.compose.foundation.shape.CircleShape
    ) {
        Icon(painter = painterResource(R.drawable.ic_add), contentDescription = null)
    }
}
