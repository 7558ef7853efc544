/*
 * Suspend closure that sends the Result held in a shared AtomicReference into a shared flow.
 */
package ru.dalretra.android.infrastructure.api

import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import unnamed.Result

internal class DalreTraAPIImplParseQrCodeClosure2(
    private val channel: MutableSharedFlow<Result>,
    private val result: AtomicReference<Result?>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // If nothing has been stored yet, nothing is emitted and
        // UninitializedPropertyAccessException is thrown.
        channel.emit(result.get() ?: throw UninitializedPropertyAccessException("result"))
    }
}
