/*
 * Compose building blocks for the app's input fields, plus an info card, a shared colour set and a
 * background gradient. CalculatorKeyboardTextField hosts a custom Android EditText inside
 * AndroidView. Its factory block configures the view once, and its update block re-syncs it with
 * the caller's amount and the shared hasFocus state on each pass. IconTextField and
 * PasswordTextField keep their own saveable text and pass it to CustomTextField. SearchTextField
 * is stateless, and UnderlinedTextField wraps BasicTextField in the Material decoration box, tied
 * together by one interaction source.
 */
package ru.dalretra.android.presentation.view.theme

import amount.Amount
import androidx.annotation.DrawableRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.shape.ZeroCornerSize
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextFieldColors
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.takeOrElse
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.ui.zIndex
import app.budget.Instrument2 as Instrument
import ru.dalretra.android.R
import ru.dalretra.android.widget.EditText
import ru.dalretra.mobile.platform.Decimal
import ru.dalretra.mobile.platform.Locale2 as Locale
import ru.dalretra.mobile.platform.getDefault

/**
 * Amount entry field typed through a custom keyboard instead of the system one. hasFocus is shared
 * with the caller: the view's focus listener writes it, and the caller can write false to take
 * focus away from the view.
 */
@Composable
fun CalculatorKeyboardTextField(
    modifier: Modifier,
    title: String,
    amount: Amount<Instrument.Data>?,
    onSumChanged: (Decimal) -> Unit,
    isFocusedOnInit: Boolean = false,
    locale: Locale = Locale.getDefault(),
    customKeyboardId: Int = 0,
    hasFocus: MutableState<Boolean> = remember { mutableStateOf(false) }
) {
    // Remembered once and then overwritten with the latest amount in update. The listeners created
    // in factory read this state instead of the captured amount parameter, so on focus loss they
    // restore the newest amount rather than the one from the first composition.
    val amountState = remember { mutableStateOf(amount) }

    Column(
        modifier = modifier
    ) {
        // Title and input are both aligned TopStart and overlap. The input's 10dp top padding
        // pushes it below the caption, and its higher zIndex draws it above the title.
        Box(
            modifier = Modifier.fillMaxWidth().zIndex(1f)
        ) {
            // Switches between accent and inactive as the focus listener flips hasFocus.
            Text(
                text = title,
                modifier = Modifier.align(Alignment.TopStart),
                color = if (hasFocus.value) ZenColor.accent else ZenColor.inactive,
                style = caption
            )

            AndroidView(
                modifier = Modifier
                    .fillMaxWidth()
                    .zIndex(2f)
                    .align(Alignment.TopStart)
                    .padding(start = 0.dp, top = 10.dp, end = 0.dp, bottom = 0.dp),
                factory = { context ->
                    val view = EditText(context).apply {
                        setHint("0")
                        isFocusable = true
                        isFocusableInTouchMode = true
                        setUnderlineColor(ZenColor.inactive.toArgb())
                        setPrimaryColor(ZenColor.accent.toArgb())
                        setTextColor(ZenColor.Text.primary.toArgb())
                        background = null
                        setHideUnderline(false)
                        // Input comes from the custom keyboard instead of the system one
                        showSoftInputOnFocus = false
                        // The default id of 0 passes this check, so setCustomKeyboard(0) runs
                        // unless a negative id is given.
                        if (customKeyboardId >= 0) {
                            setCustomKeyboard(customKeyboardId)
                        }
                        setSum(amountState.value?.sum)
                        // A field focused on creation is left unformatted and its keyboard is
                        // opened. Any other field starts showing the sum in the money format for
                        // locale.
                        if (isFocusedOnInit) {
                            requestFocus()
                            showCustomKeyboard()
                        } else {
                            setSumInMoneyFormat(locale)
                        }
                        // Changes are forwarded only while the view has focus, so sums set by code
                        // while unfocused are never passed to onSumChanged. This covers the sums
                        // set in update and on focus loss.
                        setOnSumChangedListener { _, decimal ->
                            if (isFocused) {
                                onSumChanged(Decimal(decimal!!))
                            }
                        }
                        // On focus loss the shown value falls back to the amount the caller passed
                        // most recently. Typed digits survive only if the caller fed them back
                        // through amount after onSumChanged.
                        setOnFocusChangeListener { _, hasFocusOnEditDebt ->
                            hasFocus.value = hasFocusOnEditDebt
                            if (hasFocusOnEditDebt) {
                                showCustomKeyboard()
                            } else {
                                setSum(amountState.value?.sum)
                                setSumInMoneyFormat(locale)
                            }
                        }
                    }
                    view
                },
                update = { view ->
                    amountState.value = amount
                    if (view.isFocused && !hasFocus.value) {
                        // Lets the caller drop focus by setting the shared hasFocus to false while
                        // the view still holds it.
                        view.clearFocus()
                    }
                    if (!view.isFocused) {
                        // Only an unfocused view is refreshed, so recompositions during typing do
                        // not overwrite what the user is entering.
                        view.setSum(amountState.value?.sum)
                        view.setSumInMoneyFormat(locale)
                    }
                }
            )
        }
    }
}

/**
 * Text field with a trailing icon and optional error text. Its text lives in saveable local state
 * seeded from initText, and every edit is also reported through onValueChange.
 */
@Composable
fun IconTextField(
    @DrawableRes icon: Int,
    label: String = "",
    error: String? = null,
    initText: String = "",
    isFocusedOnInit: Boolean = false,
    keyboardOptions: KeyboardOptions? = null,
    keyboardActions: KeyboardActions? = null,
    visualTransformation: VisualTransformation = VisualTransformation.None,
    onValueChange: (String) -> Unit = {}
) {
    val focusRequester = FocusRequester()
    // rememberSaveable has no keys, so initText is read only on the first composition. The value
    // also survives configuration changes.
    var text by rememberSaveable { mutableStateOf(initText) }
    val options = keyboardOptions ?: KeyboardOptions.Default
    val actions = keyboardActions ?: KeyboardActions()
    // A null or empty error both count as no error. For example, "" gives hasError false.
    val hasError = !(error.isNullOrEmpty())
    CustomTextField(
        value = text,
        error = error,
        onValueChange = {
            text = it
            onValueChange(it)
        },
        modifier = Modifier
            .fillMaxWidth()
            .focusRequester(focusRequester),
        supportingText = {
            if (error != null) {
                // Shown for any non-null error, so an empty string produces an empty supporting
                // line while isError stays false.
                Text(
                    text = error,
                    color = ZenColor.Fields.errorText,
                    style = ZenTypography.RegularTextStyles.caption
                )
            }
        },
        label = {
            Text(
                text = label,
                color = ZenColor.Fields.hint,
                style = ZenTypography.RegularTextStyles.caption
            )
        },
        trailingIcon = {
            Icon(
                painter = painterResource(id = icon),
                contentDescription = "TextFieldIcon",
                tint = ZenColor.Fields.text
            )
        },
        isError = hasError,
        visualTransformation = visualTransformation,
        keyboardOptions = options,
        keyboardActions = actions
    )
    if (isFocusedOnInit) {
        // With Unit as the key, the effect runs once when it enters composition. It asks for focus
        // after the field's focusRequester modifier has been composed. The dispose block has
        // nothing to undo.
        DisposableEffect(Unit) {
            focusRequester.requestFocus()
            onDispose { }
        }
    }
}

/**
 * Flat card with 4dp corners, 0 elevation and the secondary background. It shows an optional small
 * title above centred body text.
 */
@Composable
fun InfoPanel(title: String? = null, text: String) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(4.dp),
        colors = CardDefaults.cardColors(
            containerColor = ZenColor.Background.secondary,
            contentColor = MaterialTheme.colorScheme.onSurface
        ),
        elevation = CardDefaults.cardElevation(defaultElevation = 0.dp)
    ) {
        Column(
            modifier = Modifier
                .padding(20.dp, 16.dp)
                .fillMaxWidth(),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // A null or empty title is skipped, so no blank line is left above the text.
            if (!title.isNullOrEmpty()) {
                Text(
                    text = title,
                    style = ZenTypography.RegularTextStyles.labelSmall.copy(lineHeight = 18.sp)
                )
            }
            Text(
                text = text,
                textAlign = TextAlign.Center,
                style = ZenTypography.RegularTextStyles.labelLarge
            )
        }
    }
}

@Composable
fun PasswordTextField(
    modifier: Modifier = Modifier,
    error: String? = null,
    keyboardActions: KeyboardActions? = null,
    onValueChange: (String) -> Unit = {},
    onFocusChange: (Boolean) -> Unit = {}
) {
    // The password always starts empty and survives configuration changes. The caller sees it only
    // through onValueChange.
    var password by rememberSaveable { mutableStateOf("") }
    // Toggled by tapping the trailing image. It picks both the visual transformation and the icon
    // drawable.
    var showPass by rememberSaveable { mutableStateOf(false) }
    // The caller's modifier is extended with full width, 12dp vertical padding and a focus
    // callback. The callback passes hasFocus, which is true when this node or a child holds focus.
    val newModifier = modifier
        .fillMaxWidth()
        .padding(horizontal = 0.dp, vertical = 12.dp)
        .onFocusChanged { onFocusChange(it.hasFocus) }
    val hasError = !(error.isNullOrEmpty())
    // Masked by default. Once showPass is true, the characters are drawn as typed.
    val transformation: VisualTransformation = if (!showPass) {
        PasswordVisualTransformation()
    } else {
        VisualTransformation.None
    }
    // The trailing image is clipped to a circle before clickable, so its touch feedback stays
    // round. The keyboard is fixed to the password type with a Done action, and the caller can
    // only add actions.
    CustomTextField(
        value = password,
        error = error,
        onValueChange = {
            password = it
            onValueChange(it)
        },
        modifier = newModifier,
        supportingText = {
            if (error != null) {
                Text(text = error)
            }
        },
        label = {
            Text(text = stringResource(R.string.settings_security_pin_text_field))
        },
        trailingIcon = {
            Image(
                painter = painterResource(
                    if (showPass) R.drawable.ic_show_pass else R.drawable.ic_hided_pass
                ),
                contentDescription = "DzenLogoIcon",
                modifier = Modifier
                    .clip(CircleShape)
                    .clickable { showPass = !showPass }
            )
        },
        isError = hasError,
        visualTransformation = transformation,
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password, imeAction = ImeAction.Done),
        keyboardActions = keyboardActions ?: KeyboardActions()
    )
}

/**
 * Stateless single-line search field: the caller owns value and must pass the new text back for
 * edits to appear. The IME shows a Search action.
 */
@Composable
fun SearchTextField(
    modifier: Modifier = Modifier,
    value: String = "",
    onValueChange: (String) -> Unit = {},
    leadingIcon: (@Composable () -> Unit)? = null,
    placeholderText: String = "Placeholder"
) {
    // The decoration box lays out an optional leading icon and the text area in a row, with 24dp
    // between items that are present.
    BasicTextField(
        value = value,
        onValueChange = { onValueChange(it) },
        modifier = modifier.fillMaxWidth(),
        textStyle = ZenTypography.RegularTextStyles.labelLarge,
        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
        singleLine = true,
        cursorBrush = SolidColor(ZenColor.Fields.focused),
        decorationBox = { innerTextField ->
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(24.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                if (leadingIcon != null) {
                    leadingIcon()
                }
                // weight(1f) gives the text area all the width left after the icon.
                Box(modifier = Modifier.weight(1f)) {
                    // The placeholder is drawn in the same Box under the inner field and
                    // disappears as soon as value has a character.
                    if (value.isEmpty()) {
                        Text(text = placeholderText, style = ZenTypography.RegularTextStyles.labelLarge.copy(color = ZenColor.Fields.hint))
                    }
                    innerTextField()
                }
            }
        }
    )
}

/**
 * Material text field rebuilt on BasicTextField with a transparent container and a 1dp focused
 * indicator line. By default it has square bottom corners and the underlined colours below.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun UnderlinedTextField(
    value: TextFieldValue,
    onValueChange: (TextFieldValue) -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    readOnly: Boolean = false,
    textStyle: TextStyle = LocalTextStyle.current,
    label: (@Composable () -> Unit)? = null,
    placeholder: (@Composable () -> Unit)? = null,
    leadingIcon: (@Composable () -> Unit)? = null,
    trailingIcon: (@Composable () -> Unit)? = null,
    isError: Boolean = false,
    visualTransformation: VisualTransformation = VisualTransformation.None,
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
    keyboardActions: KeyboardActions = KeyboardActions(),
    singleLine: Boolean = false,
    maxLines: Int = 1,
    interactionSource: MutableInteractionSource = remember { MutableInteractionSource() },
    shape: Shape = MaterialTheme.shapes.extraSmall.copy(
        bottomEnd = ZeroCornerSize,
        bottomStart = ZeroCornerSize
    ),
    colors: TextFieldColors = underlinedTextFieldColors(),
    contentPadding: PaddingValues = if (label == null) {
        // Chosen by whether a label slot is given. This keeps the text clear of a floating label
        // only when one exists.
        TextFieldDefaults.contentPaddingWithoutLabel()
    } else {
        TextFieldDefaults.contentPaddingWithLabel()
    }
) {
    // An unspecified colour in textStyle falls back to the field text colour. merge keeps every
    // other property of the given style.
    val textColor = textStyle.color.takeOrElse { ZenColor.Fields.text }
    val finalTextStyle = textStyle.merge(TextStyle(color = textColor))

    // The same interactionSource is passed to the text field, the indicator line and the
    // decoration box. Focus and press states therefore drive the line colour and the label
    // together.
    BasicTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = with(TextFieldDefaults) {
            // The background is transparent and only carries the shape. indicatorLine draws the
            // bottom line, with colours taken from colors according to the enabled, error and
            // focus state.
            modifier
                .background(color = Color.Transparent, shape = shape)
                .indicatorLine(
                    enabled = enabled,
                    isError = isError,
                    interactionSource = interactionSource,
                    colors = colors,
                    focusedIndicatorLineThickness = 1.dp
                )
        },
        enabled = enabled,
        readOnly = readOnly,
        textStyle = finalTextStyle,
        keyboardOptions = keyboardOptions,
        keyboardActions = keyboardActions,
        singleLine = singleLine,
        maxLines = maxLines,
        visualTransformation = visualTransformation,
        interactionSource = interactionSource,
        cursorBrush = SolidColor(ZenColor.Fields.focused),
        decorationBox = @Composable { innerTextField ->
            TextFieldDefaults.DecorationBox(
                value = value.text,
                innerTextField = innerTextField,
                enabled = enabled,
                singleLine = singleLine,
                visualTransformation = visualTransformation,
                interactionSource = interactionSource,
                isError = isError,
                label = label,
                placeholder = placeholder,
                leadingIcon = leadingIcon,
                trailingIcon = trailingIcon,
                colors = colors,
                contentPadding = contentPadding
            )
        }
    )
}

/**
 * All containers are transparent, so the indicator line alone marks the field. Disabled text,
 * labels and placeholders reuse their enabled colours at 0.38 alpha.
 */
@Composable
fun underlinedTextFieldColors(): TextFieldColors = TextFieldDefaults.colors(
    focusedTextColor = ZenColor.Fields.text,
    unfocusedTextColor = ZenColor.Fields.text,
    disabledTextColor = ZenColor.Fields.text.copy(alpha = 0.38f),
    focusedContainerColor = Color.Transparent,
    unfocusedContainerColor = Color.Transparent,
    disabledContainerColor = Color.Transparent,
    cursorColor = ZenColor.Fields.text,
    focusedIndicatorColor = ZenColor.Fields.focused,
    unfocusedIndicatorColor = ZenColor.SeparatorAndBorder.separator,
    disabledIndicatorColor = ZenColor.SeparatorAndBorder.divider,
    focusedLabelColor = ZenColor.Fields.focused,
    unfocusedLabelColor = ZenColor.Fields.hint,
    disabledLabelColor = ZenColor.Fields.hint.copy(alpha = 0.38f),
    focusedPlaceholderColor = ZenColor.Fields.hint,
    unfocusedPlaceholderColor = ZenColor.Fields.hint,
    disabledPlaceholderColor = ZenColor.Fields.hint.copy(alpha = 0.38f),
)

/**
 * Fades the primary background from top to bottom through three evenly spaced stops: 8% alpha at
 * the top, 80% in the middle and opaque at the bottom.
 */
fun createBackgroundBrush(): Brush = Brush.verticalGradient(
    listOf(
        ZenColor.Background.primary.copy(alpha = 0.08f),
        ZenColor.Background.primary.copy(alpha = 0.8f),
        ZenColor.Background.primary
    )
)
