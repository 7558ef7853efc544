package ru.dalretra.android.presentation.view.timeline

import android.graphics.drawable.Drawable
import android.view.View
import androidx.core.content.ContextCompat
import ru.dalretra.android.R

/**
 * What the timeline rows share: the payee line with its icon, the comment bubble and the colours of
 * the round category icon.
 */
fun TimelineViewHolder.formatTitle(title: String): String = title.trim()

fun TimelineViewHolder.formatPayee(title: String): String = formatTitle(title)

fun TimelineViewHolder.payeeIcon(): Drawable? =
    ContextCompat.getDrawable(itemView.context, R.drawable.ic_payee)?.mutate()?.apply { setTint(iconColor()) }

fun TimelineViewHolder.imageBackgroundColor(): Int = ContextCompat.getColor(itemView.context, R.color.tag_icon_bg)

fun TimelineViewHolder.iconBackgroundColor(): Int = imageBackgroundColor()

fun TimelineViewHolder.iconColor(): Int = ContextCompat.getColor(itemView.context, R.color.icon_primary)

/**
 * The comment of a row is drawn in a bubble.
 */
fun View.showCommentImage() = setBackgroundResource(R.drawable.background_timeline_comment)

fun TimelineViewHolder.setupCommentContainer(container: View) = container.showCommentImage()

fun TimelineViewHolder.bindCommentContainer(container: View) = container.showCommentImage()
