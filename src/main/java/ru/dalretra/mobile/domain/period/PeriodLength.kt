/*
 * Holds a period as a unit and a count, with a rough length in days.
 */
package ru.dalretra.mobile.domain.period

import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

@Serializable
data class PeriodLength(
  val unit: PeriodUnit,
  val length: Int
) {
  @Transient
  val days: Int = when (unit) {
    PeriodUnit.DAY -> length
    PeriodUnit.WEEK -> length * 7
    PeriodUnit.MONTH -> length * 30
    PeriodUnit.YEAR -> length * 365
  }
}
