/*
 * Wraps defaultPredictiveBackAnimatable in a singleton function object that maps a BackEvent to a
 * PredictiveBackAnimatable.
 */
package ru.dalretra.mobile.compose.navigation.decompose.animation.experimental

import com.arkivanov.decompose.extensions.compose.stack.animation.predictiveback.PredictiveBackAnimatable
import com.arkivanov.essenty.backhandler.BackEvent
import unnamed.defaultPredictiveBackAnimatable

/**
 * Reference to [defaultPredictiveBackAnimatable] used as the animatable factory.
 */
internal object ExperimentalPredictiveBackAnimationPredictiveBackAnimationClosure2x1 :
    (BackEvent) -> PredictiveBackAnimatable {
    /**
     * Hands each back event straight to defaultPredictiveBackAnimatable; the object itself keeps
     * no state between calls.
     */
    override fun invoke(backEvent: BackEvent): PredictiveBackAnimatable =
        defaultPredictiveBackAnimatable(backEvent)
}
