/*
 * Draws a labeled round selection control in Compose. RadioButtonView lays out a full-width
 * toggleable row holding a ZenRadioButton circle, an optional weighted label and an optional extra
 * text. It reports every toggle through onCheckedChange. It also keeps a remembered copy of
 * isChecked that is refreshed whenever the caller passes a new value. ZenRadioButton holds no
 * checked state of its own: it picks fill and border colors from isChecked and isError, and draws
 * a 28 dp circle with an inner dot when checked.
 */
package ru.dalretra.android.presentation.view.theme

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp

@Composable
fun RadioButtonView(isChecked: Boolean, checkedText: String, addText: String? = null, isError: Boolean = false, onCheckedChange: (checked: Boolean) -> Unit)

{

    // remember has no key, so this holds the first isChecked across recompositions; a later value
    // from the caller reaches the circle only through the LaunchedEffect below.
    val checkedState: MutableState<Boolean> = remember {
        return@remember mutableStateOf(isChecked) }
    // Keeps the local state in sync when the caller changes isChecked
    LaunchedEffect(key1 = isChecked) {
        checkedState.value = isChecked
    }

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .toggleable(
                value = checkedState.value,
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
                role = Role.Checkbox,
                onValueChange = { onCheckedChange(it) }
            ),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        // Tapping the circle itself updates the local state and calls onCheckedChange, while
        // tapping elsewhere in the row calls onCheckedChange without touching the local state.
        // The row's visual state then changes only once the caller passes a new isChecked.
        ZenRadioButton(isChecked = checkedState.value, onCheckedChange = { isCheckedSt->
            checkedState.value = isCheckedSt
            onCheckedChange(isCheckedSt)
        }, isError = isError)
        // An empty checkedText adds no label, and with it no 22 dp padding or weight, so addText
        // then sits directly after the circle.
        if (checkedText.isNotEmpty()) {
            Text(
                modifier = Modifier
                    .padding(start = 22.dp)
                    .fillMaxWidth()
                    .weight(1f),
                text = checkedText,
                style = ZenTypography.RegularTextStyles.labelSmallStyle
            )
        }
        // The safe call turns a null addText into null, which is not equal to true, so both null
        // and empty skip this text.
        if (addText?.isNotEmpty() == true) {
            Text(
                text = addText,
                style = ZenTypography.RegularTextStyles.labelSmallStyle,
                color = ZenColor.sheet
            )
        }

    }
}

@Composable
fun ZenRadioButton(
    isChecked: Boolean,
    modifier: Modifier = Modifier,
    isError: Boolean = false,
    onCheckedChange: ((Boolean) -> Unit)
) {
    // Remembered so the same interaction source survives recomposition of the circle.
    val interactionSource = remember {
        MutableInteractionSource()
    }
    val actionModifier = Modifier
        .toggleable(
         value = isChecked,
         interactionSource = interactionSource, indication = null,
         role = Role.Checkbox,
         enabled = true,
         onValueChange = { onCheckedChange(it) }
     )

    val color = if (isChecked) ZenColor.Background.base else ZenColor.RadiobuttonAndCheckbox.checked
    // isError is checked first, so an errored circle gets the error border whether or not it is
    // checked.
    val borderColor = if (isError) MaterialTheme.colorScheme.error else if (isChecked) ZenColor.RadiobuttonAndCheckbox.label else ZenColor.RadiobuttonAndCheckbox.border

    // The caller's modifier is applied before this one in both branches below, so its size or
    // padding wraps the circle from outside.
    val boxModifier = Modifier
        .size(28.dp)
        .clip(CircleShape)
        .background(color = color)
        .border(width = 1.dp, color = borderColor, shape = CircleShape)
    // In the checked branch, padding(6.dp) after the 28 dp size leaves a 16 dp area (28 − 2 × 6),
    // which is clipped round and filled to form the dot.
    if (isChecked)
        Box(
            modifier = modifier.then(boxModifier).then(Modifier.padding(6.dp).clip(CircleShape)
                .background(color = ZenColor.RadiobuttonAndCheckbox.label))
                .then(actionModifier),
            contentAlignment = Alignment.Center
        ){}
    else
        Box(
            modifier = modifier.then(boxModifier)
                .then(actionModifier),
            contentAlignment = Alignment.Center
        ){}
}
