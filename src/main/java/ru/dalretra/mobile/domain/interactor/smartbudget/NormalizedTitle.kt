/*
 * Wraps a title so equals and hashCode compare only its normalizeTitle form, while the title
 * property keeps the text as given.
 */
package ru.dalretra.mobile.domain.interactor.smartbudget

import ru.dalretra.mobile.platform.normalizeTitle

internal class NormalizedTitle(val title: String) {
  private val normalizedTitle = title.normalizeTitle()

  override fun equals(other: Any?): Boolean =  other is NormalizedTitle && other.normalizedTitle == normalizedTitle

  override fun hashCode(): Int = normalizedTitle.hashCode()
}
