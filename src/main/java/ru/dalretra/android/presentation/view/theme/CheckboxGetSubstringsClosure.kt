/*
 * Maps a regex match to the range of character indices it covers in the input.
 */
package ru.dalretra.android.presentation.view.theme

internal object CheckboxGetSubstringsClosure : (MatchResult) -> IntRange {

    override fun invoke(it: MatchResult): IntRange = it.range
}
