/*
 * Renders a scrollable panel with rounded top corners that explains connection security: a tag
 * pill with a title, a list of explanations, and one outlined button.
 * PluginConnectionSecurityScreen reads a ScreenStructure and passes its parts to private
 * composables. Each explanation is routed by its type: ConnectionsNumber goes to a full-width
 * shaded block, and the rest go to an icon row that draws only three types. Button clicks reach
 * the caller through onEvent, which is wrapped once per onEvent instance. Shared sizes live in
 * private top-level values at the end of the file.
 */
package ru.dalretra.android.presentation.view.pluginconnection.connectionsettings

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.rememberNestedScrollInteropConnection
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import ru.dalretra.android.R
import ru.dalretra.android.presentation.view.pluginconnection.connectionsettings.PluginConnectionSecurityEvent as ViewEvent
import ru.dalretra.android.presentation.view.theme.BottomSheetGrip
import ru.dalretra.android.presentation.view.theme.ZenColor
import ru.dalretra.android.presentation.view.theme.ZenOutlinedButton
import ru.dalretra.android.presentation.view.theme.ZenTypography

/**
 * Экран с информацией о безопасности подключения.
 * Отображает заголовок с меткой безопасности, пояснения и кнопку.
 *
 * Входящие данные [ScreenStructure].
 *
 * [onEvent] - обработчик событий экрана.
 */
@Composable
fun PluginConnectionSecurityScreen(
	structure: ScreenStructure,
	onEvent: (ViewEvent) -> Unit
) {
	// The nested scroll interop connection lets this Compose content share scroll deltas with a
	// View-based nested scrolling parent.
	Surface(
		modifier = Modifier
			.fillMaxSize()
			.nestedScroll(rememberNestedScrollInteropConnection()),
		shape = RoundedCornerShape(topStart = cornerRadius, topEnd = cornerRadius),
		color = MaterialTheme.colorScheme.surface
	) {
		Box(modifier = Modifier.fillMaxSize()) {
			// fillMaxSize fixes the viewport, and verticalScroll lets the column grow taller than
			// it, so header, explanations and button all scroll as one block.
			Column(
				modifier = Modifier
					.fillMaxSize()
					.verticalScroll(
						rememberScrollState()
					)
			) {
				BottomSheetGrip()
				Spacer(modifier = Modifier.height(40.dp))
				Header(
					tag = structure.tag,
					title = structure.title,
					modifier = Modifier
						.fillMaxWidth()
						.padding(horizontal = screenPadding)
				)
				// Explanations are drawn in list order. ConnectionsNumber gets no horizontal
				// padding, so its background spans the full width, while every other type is inset
				// by screenPadding. An empty list leaves only the header and the button.
				structure.explanations.forEach { 
					when(it.type) {
						Explanation.Type.ConnectionsNumber -> {
							ConnectionsNumberExplanation(
								explanation = it,
								modifier = Modifier
									.fillMaxWidth()
									.padding(top = sectionSpacing)
							)
						}
						else -> {
							SimpleExplanation(
								explanation = it,
								modifier = Modifier
									.fillMaxWidth()
									.padding(
										start = screenPadding,
										top = sectionSpacing,
										end = screenPadding
									)
							)
						}
					}  
				}
				// The 56dp side insets make the button narrower than the 24dp content padding, and
				// the 52dp bottom inset leaves space after it at the end of the scroll.
				Buttons(
					title = structure.buttonTitle,
					onOkButtonClick = remember(onEvent) {
						// Keyed on onEvent, remember reuses the same click callback across
						// recompositions and builds a new one only when a different onEvent is
						// passed.
						PluginConnectionSecurityScreenPluginConnectionSecurityScreenClosure1x1x1x2x1(onEvent)
					},
					modifier = Modifier
						.padding(start = 56.dp, top = sectionSpacing, end = 56.dp, bottom = 52.dp)
						.fillMaxWidth()
				)
			}
		}
	}
}

/**
 * Отрисовка метки безопасности.
 *
 * Входящие данные:
 *
 * [tag] - текст на метке.
 *
 */
@Composable
private fun SecurityTag(tag: String, modifier: Modifier = Modifier) {
	// The caller's modifier comes first, so any padding it adds falls outside the clipped, shaded
	// pill. wrapContentSize keeps the pill only as wide as the icon plus the text.
	Row(
		verticalAlignment = Alignment.CenterVertically,
		modifier = modifier
			.then(
				Modifier
					.wrapContentSize()
					.clip(RoundedCornerShape(12.dp))
					.background(ZenColor.Graphic.iconMuted)
			)
	) {
		Image(
			painter = painterResource(R.drawable.ic_shield_checked_filled),
			contentDescription = null,
			modifier = Modifier.padding(
				start = 6.dp,
				top = 3.dp,
				end = 4.dp,
				bottom = 3.dp
			)
		)
		Text(
			color = ZenColor.Text.primary,
			style = ZenTypography.RegularTextStyles.footnote,
			modifier = Modifier.padding(end = 8.dp),
			text = tag
		)
	}
}

/**
 * Отрисовка заголовка.
 *
 * [tag] - текст на метке над заголовком.
 * [title] - название экрана.
 *
 */
@Composable
private fun Header(tag: String, title: String, modifier: Modifier = Modifier) {
	Column(
		horizontalAlignment = Alignment.Start,
		modifier = modifier
	) {
		// The tag gets no modifier, so it sits at the start edge, with the title smallSpacing
		// below it.
		SecurityTag(tag)
		
		Text(
			color = ZenColor.Text.primary,
			style = ZenTypography.CompactTextStyles.title,
			modifier = Modifier.padding(top = smallSpacing),
			text = title
		)
	}
}

/**
 * Отрисовка обычного объяснения.
 *
 * [explanation] - структура для отображения. [Explanation].
 *
 */
@Composable
private fun SimpleExplanation(explanation: Explanation, modifier: Modifier = Modifier)  {
	// Определяем какую иконку показывать
	val icon = when(explanation.type) {
		Explanation.Type.CredentialsNeed -> R.drawable.ic_secur_data
		Explanation.Type.Safety -> R.drawable.ic_secur_protected
		Explanation.Type.KeepData -> R.drawable.ic_secur_exit
		else -> {
			// Types with no icon here, ConnectionsNumber among them, return before emitting
			// anything.
			return
		}
	}
	
	// Отступ описания зависит от того, насколько иконка выше заголовка
	var titleHeight by remember { mutableStateOf(0) }
	// The 48dp icon row centres the title vertically, so half of the space the icon leaves is
	// already a gap under the title; for example, a 24dp title gives (48 - 24) / 2 = 12dp.
	// titleHeight is in pixels and is converted with the current density. A title taller than the
	// icon clamps this value to 0.
	val titleTopPadding = ((titleBoxWidth - with(LocalDensity.current) {
		titleHeight.toDp()
	}) / 2).coerceAtLeast(0.dp)

	Column(modifier = modifier) {
		Row(verticalAlignment = Alignment.CenterVertically) {
			Image(
				painter = painterResource(icon),
				contentDescription = null,
				modifier = Modifier
					.padding(end = 16.dp)
					.size(titleBoxWidth)
			)
			Text(
				color = ZenColor.Text.primary,
				style = ZenTypography.RegularTextStyles.bodyLarge,
				modifier = Modifier
					.onSizeChanged {
						// Записываем высоту только при первом измерении
						if(titleHeight == 0) {
							// Only the first nonzero measurement is stored, so later changes in
							// title height keep the padding as first computed. The state write
							// triggers a recomposition that applies the new gap. Before it,
							// titleHeight 0 gives a 24dp gap and no extra top padding.
							titleHeight = it.height
						}
					},
				text = explanation.title
			)
		}

		// Tops the gap up to smallSpacing: a 40dp title already leaves 4dp, so the text gets 12 -
		// 4 = 8dp, and a gap of 12dp or more adds nothing. The start inset of the icon width plus
		// its 16dp end padding lines the text up under the title.
		Text(
			color = ZenColor.Text.secondary,
			style = ZenTypography.RegularTextStyles.labelLarge,
			modifier = Modifier.padding(
				start = titleBoxWidth + 16.dp,
				top = if (titleTopPadding < smallSpacing) smallSpacing - titleTopPadding else 0.dp
			),
			text = explanation.text
		)
	}
}

/**
 * Отрисовка объяснения с информацией о том сколько подключений доступно до лимита.
 *
 * [explanation] - структура для отображения. [Explanation].
 *
 */
@Composable
private fun ConnectionsNumberExplanation(explanation: Explanation, modifier: Modifier = Modifier)  {
	// The secondary background is applied after the caller's modifier, so the top padding the
	// caller passes stays outside the shaded area.
	Column(
		modifier = modifier.then(Modifier.background(ZenColor.Background.secondary))
	) {
		Row(
			verticalAlignment = Alignment.CenterVertically,
			modifier = Modifier.padding(
				top = smallSpacing
			)
		) {
			Image(
				painter = painterResource(R.drawable.ic_people_outline),
				contentDescription = null,
				modifier = Modifier
					.padding(start = 32.dp, end = 24.dp)
					.size(32.dp)
			)
			Text(
				color = ZenColor.Text.primary,
				style = ZenTypography.CompactTextStyles.caption,
				text = explanation.title
			)
		}
		
		// 88dp is the icon's 32dp start padding plus its 32dp size plus its 24dp end padding,
		// which lines this text up under the title.
		Text(
			color = ZenColor.Text.primary,
			style = ZenTypography.RegularTextStyles.labelLarge,
			text = explanation.text,
			modifier = Modifier.padding(start = 88.dp, bottom = 16.dp)
		)
	}
}

/**
 * Отрисовка кнопок.
 *
 * [title] - текст на кнопке.
 * [onOkButtonClick] - действие.
 *
 */
@Composable
private fun Buttons(title: String, onOkButtonClick: () -> Unit, modifier: Modifier = Modifier) {
	// Passes the click straight to the button and holds no state of its own.
	ZenOutlinedButton(
		title = title,
		modifier = modifier,
		onClick = onOkButtonClick
	)
}

/**
 * Размеры и расстояния
 *
 * [cornerRadius] - скругление верхних углов экрана.
 * [screenPadding] - горизонтальный отступ контента.
 * [sectionSpacing] - расстояние между разделами.
 * [smallSpacing] - разделение между заголовком и текстом.
 * [titleBoxWidth] - размер иконки объяснения.
 *
 */
private val cornerRadius = 24.dp
private val screenPadding =	24.dp
private val sectionSpacing = 32.dp
private val smallSpacing =	12.dp
/**
 * titleBoxWidth is both the icon size and the height the title is centred within, so changing it
 * shifts the computed gap under every simple explanation title.
 */
private val titleBoxWidth = 48.dp
