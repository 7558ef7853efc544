/*
 * Parameterless callback whose invoke does nothing and returns Unit.
 */
package ru.dalretra.android.presentation.view.theme

internal object ComposableSingletonsButtonsKtClosure6x1x1 : () -> Unit {
    override fun invoke() {}
}
