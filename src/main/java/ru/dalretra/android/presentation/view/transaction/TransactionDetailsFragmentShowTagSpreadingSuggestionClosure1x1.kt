/*
 * Compose content for a snackbar suggesting that tags be applied to a merchant. Confirming opens
 * suggestions through the fragment's presenter, and either button hides the snackbar.
 */
package ru.dalretra.android.presentation.view.transaction

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import ru.dalretra.android.R
import ru.dalretra.android.presentation.view.tagspreading.TagSpreadingSnackbar

/**
 * Content composable for tag spreading suggestion snackbar.
 */
internal class TransactionDetailsFragmentShowTagSpreadingSuggestionClosure1x1(
    private val fragment: TransactionDetailsFragment,
    private val merchant: String,
    private val tags: List<String>
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        // The remembered flag starts as true and survives recomposition. Once it is false, the
        // snackbar stays hidden for the life of this composition.
        var isSnackbarShown by remember(
            calculation = {
                mutableStateOf(
                    value = true
                )
            }
        )
        if (isSnackbarShown) {
            val message = fragment.getString(
                R.string.transactionDetails_spreadTagForMerchant,
                merchant,
                tags.joinToString { it }
            )
            TagSpreadingSnackbar(
                message = message,
                onConfirmClick = {
                    fragment.presenter.onOpenSuggestions()
                    isSnackbarShown = false
                },
                onCancelClick = { isSnackbarShown = false },
            )
        }
    }
}
