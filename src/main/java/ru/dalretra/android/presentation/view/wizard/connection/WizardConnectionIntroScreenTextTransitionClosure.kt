/*
 * Maps an index to a text step by integer division by 20, so 0–19 give 0 and 45 gives 2.
 */
package ru.dalretra.android.presentation.view.wizard.connection

internal object WizardConnectionIntroScreenTextTransitionClosure : (Int) -> Int {
    override fun invoke(index: Int): Int = toTextStep(index)

    fun toTextStep(i: Int) = i / 20
}
