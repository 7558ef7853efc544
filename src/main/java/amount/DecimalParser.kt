/*
 * Reads typed money text into a Decimal, keeping only digits, dots and commas and rebuilding them
 * with a single dot before the fraction. Returns null if nothing usable remains.
 */
package amount

import ru.dalretra.mobile.platform.Decimal

object DecimalParser {
    fun parse(source: String): Decimal? {
        val cleaned = source.replace("[^\\d.,]".toRegex(), "")
        val parts = cleaned.split("\\D+".toRegex())
        val trimmed = buildString {
            for ((index, part) in parts.withIndex()) {
                val trimmedPart = when {
                    // A leading separator becomes "0", so ",5" turns into "0.5".
                    part.isEmpty() && index == 0 && parts.size > 1 -> "0"
                    part.isEmpty() -> ""
                    // Only a last group of one or two digits becomes the fraction. "1 234,5" gives
                    // 1234.5, while "1,234" gives 1234.
                    index == parts.size - 1 && part.length <= 2 -> {
                        if (isNotEmpty()) ".$part" else part
                    }
                    else -> part
                }
                append(trimmedPart)
            }
        }
        if (trimmed.isEmpty()) return null
        val decimal = try {
            Decimal(trimmed)
        } catch (e: Throwable) {
            return null
        }
        // The sign counts only when a hyphen or U+2212 minus comes before the first digit, so "-5"
        // is negative but "5-" is not.
        val sign = source.indexOfFirst { it == '-' || it == '−' }
        if (sign < 0) return decimal
        val firstDigitIndex = source.indexOfFirst { it.isDigit() }
        if (sign < firstDigitIndex) return decimal.negate()
        return decimal
    }
}
