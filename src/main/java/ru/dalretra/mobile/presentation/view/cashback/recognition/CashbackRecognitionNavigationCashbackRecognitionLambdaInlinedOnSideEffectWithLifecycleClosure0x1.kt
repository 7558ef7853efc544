/*
 * A suspend adapter that takes any value and forwards it to the wrapped handler only if it is a
 * RecognitionEffect. Null and values of other types are dropped without error.
 */
package ru.dalretra.mobile.presentation.view.cashback.recognition

import unnamed.RecognitionEffect

class CashbackRecognitionNavigationCashbackRecognitionLambdaInlinedOnSideEffectWithLifecycleClosure0x1(
    private val sideEffect: suspend (RecognitionEffect) -> Unit,
) : suspend (Any?) -> Unit {
    override suspend fun invoke(value: Any?) {
        if (value is RecognitionEffect) {
            sideEffect(value)
        }
    }
}
