/*
 * Draws a round 28dp checkbox and two wrappers built on it: a labelled row and a consent line
 * whose privacy-policy and terms phrases are tappable links. ZenCheckbox only renders the checked
 * or unchecked circle and reports taps. RoundedCheckView keeps a local copy of the checked value
 * around it and adds an optional label. PrivacyTermCheckBox pairs RoundedCheckView with text whose
 * link spans are found by searching the formatted consent string. It then sends taps on those
 * spans to separate callbacks.
 */
package ru.dalretra.android.presentation.view.theme

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.Image
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.text.ClickableText
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.unit.dp
import ru.dalretra.android.R
import androidx.compose.foundation.shape.CircleShape
import ru.dalretra.android.presentation.view.theme.ZenTypography.RegularTextStyles

@Composable
fun RoundedCheckView(
    isChecked: Boolean,
    modifier: Modifier = Modifier,
    checkedText: String? = null,
    isError: Boolean = false,
    onCheckedChange: (Boolean) -> Unit
) {
    // The local copy lets the inner checkbox show a tap at once, before the caller passes a new
    // isChecked back in.
    var checkedState by remember {
        mutableStateOf(isChecked)
    }
    // Whenever the caller changes isChecked, the local copy is reset to it, so the parent's value
    // wins over any earlier local toggle.
    LaunchedEffect(isChecked) {
        checkedState = isChecked
    }
    // A tap anywhere on the row only forwards the flipped value and leaves checkedState alone, so
    // the row redraws only once isChecked changes.
    Row(
        modifier = modifier
            .toggleable(
                value = checkedState,
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
                role = Role.Checkbox,
                onValueChange = {
                    onCheckedChange(it)
                }
            ),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A tap on the circle itself updates checkedState first and then notifies the caller.
        ZenCheckbox(
            isChecked = checkedState,
            isError = isError,
            onCheckedChange = {
                checkedState = it
                onCheckedChange(it)
            }
        )
        // A null or empty label produces no Text and no 22dp gap.
        if (!checkedText.isNullOrEmpty()) {
            Text(
                modifier = Modifier.padding(start = 22.dp),
                text = checkedText,
                style = RegularTextStyles.labelLarge
            )
        }
    }
}

@Composable
fun ZenCheckbox(
    isChecked: Boolean,
    modifier: Modifier = Modifier,
    isError: Boolean = false,
    onCheckedChange: (Boolean) -> Unit
) {
    // The caller's modifier goes to the inner circle, not to this tappable wrapper.
    Box(
        modifier = Modifier.toggleable(
            value = isChecked,
            interactionSource = remember { MutableInteractionSource() },
            indication = null,
            role = Role.Checkbox,
            onValueChange = onCheckedChange
        )
    ) {
        if (isChecked) {
            // Checked state: the white check icon, cropped into a circle on the label colour.
            Image(
                painter = painterResource(R.drawable.ic_check_white),
                contentDescription = null,
                modifier = modifier
                    .size(28.dp)
                    .clip(CircleShape)
                    .background(ZenColor.RadiobuttonAndCheckbox.label),
                contentScale = ContentScale.Crop
            )
        } else {
            // Unchecked state: a bordered circle, whose border takes the theme error colour when
            // isError is set.
            Box(
                modifier = modifier
                    .size(28.dp)
                    .clip(CircleShape)
                    .background(ZenColor.RadiobuttonAndCheckbox.checked)
                    .border(
                        1.dp,
                        if (isError) {
                            MaterialTheme.colorScheme.error
                        } else {
                            ZenColor.RadiobuttonAndCheckbox.border
                        },
                        CircleShape
                    )
            )
        }

    }
}

@Composable
fun PrivacyTermCheckBox(
    isChecked: Boolean,
    isError: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    onPolicyClick: () -> Unit,
    onTermClick: () -> Unit,
) {
    val privacyPolicyText = stringResource(R.string.signIn_privacyPolicy)
    val termOfUseText = stringResource(R.string.signIn_termsOfUse)
    val prefixText =
        stringResource(R.string.signIn_consentToTermsOfUse, privacyPolicyText, termOfUseText)
    // Every match of the terms phrase is collected, so each occurrence becomes a link. Only the
    // first occurrence of the policy phrase is linked.
    val terms = prefixText.getSubstrings(termOfUseText)
    val policyIndex = prefixText.indexOf(privacyPolicyText, 0)

    // The link annotations and colour styles use character offsets into prefixText, which is
    // appended unchanged, so the offsets line up.
    val annotatedString = buildAnnotatedString {
        append(prefixText)
        addStringAnnotation(
            tag = "policy",
            annotation = "policy",
            start = policyIndex,
            end = policyIndex + privacyPolicyText.length
        )
        addStyle(
            style = SpanStyle(color = ZenColor.primary),
            start = policyIndex,
            end = policyIndex + privacyPolicyText.length
        )
        terms.forEach {
            addStringAnnotation(
                tag = "terms",
                annotation = "terms",
                start = it.first,
                end = it.last + 1
            )
            addStyle(
                style = SpanStyle(color = ZenColor.primary),
                start = it.first,
                end = it.last + 1
            )
        }
    }
    Row {
        RoundedCheckView(
            isChecked = isChecked,
            isError = isError,
            onCheckedChange = onCheckedChange
        )
        Spacer(modifier = Modifier.width(22.dp))
        // Because start and end are both the tapped offset, each lookup returns only the
        // annotations that cover that character.
        ClickableText(
            text = annotatedString,
            style = RegularTextStyles.labelLarge.copy(color = MaterialTheme.colorScheme.onSurface),
            onClick = {
                if (annotatedString.getStringAnnotations(
                        tag = "policy",
                        start = it,
                        end = it,
                    ).firstOrNull() != null
                ) {
                    onPolicyClick()
                }
                if (annotatedString.getStringAnnotations(
                        tag = "terms",
                        start = it,
                        end = it,
                    ).firstOrNull() != null
                ) {
                    onTermClick()
                }
            }
        )
    }
}


/**
 * The argument is compiled as a regular expression, and findAll returns non-overlapping matches
 * from left to right as ranges into the receiver.
 */
private fun String.getSubstrings(subString: String): List<IntRange> {
    return subString.toRegex().findAll(this).map { it.range }.toList()
}
