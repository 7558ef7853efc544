package ru.dalretra.android.presentation.view.theme

import androidx.compose.foundation.Image
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import ru.dalretra.android.R

/**
 * Shared back-navigation icon, its description taken from a string resource so screen readers
 * announce a localized label.
 */
internal val backIconContent: @Composable () -> Unit = {
    Icon(painterResource(R.drawable.ic_back), stringResource(R.string.back))
}

/**
 * Today icon uses a fixed non-localized description and Image, so it keeps the drawable's own
 * colors instead of the content tint.
 */
internal val toCurrentPeriodIconContent: @Composable () -> Unit = {
    Image(painterResource(R.drawable.ic_cal_today), "toCurrentPeriod")
}
