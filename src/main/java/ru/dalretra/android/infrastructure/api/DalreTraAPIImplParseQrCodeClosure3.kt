/*
 * Suspend closure that collects the shared Result flow, giving each value to a CollectorLambda
 * that also holds the shared AtomicReference. It stops only when its coroutine is cancelled or a
 * collector throws.
 */
package ru.dalretra.android.infrastructure.api

import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import unnamed.CollectorLambda
import unnamed.Result

internal class DalreTraAPIImplParseQrCodeClosure3(
    private val channel: MutableSharedFlow<Result>,
    private val result: AtomicReference<Result?>
) : suspend (CoroutineScope) -> Nothing {
    // Collecting a shared flow never completes normally.
    override suspend fun invoke(scope: CoroutineScope): Nothing {
        channel.collect(CollectorLambda(result, 13))
    }
}
