/*
 * Suspend closure that builds a DiffApi from the app component's module provider, its config
 * parameters and the given request handler. It then passes the request body to execute, along with
 * two callback objects that both wrap the caller's DiffCallback.
 */
package ru.dalretra.android.domain.api

import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.domain.api.diff.DiffApi
import unnamed.AppComponent
import unnamed.AppComponentImpl
import unnamed.CallbackLambda
import unnamed.DiffCallback
import unnamed.DiffTaskCallbackLambda
import unnamed.DiffTaskLambda
import unnamed.ModuleProviders
import unnamed.RequestHandler

internal class DiffTaskUtilsExecuteDiffRequestBlockingClosure(
    private val appComponent: AppComponent,
    private val handler: RequestHandler,
    private val body: ByteArray,
    private val callback: DiffCallback
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val diffApi =
            DiffApi(
                ModuleProviders.provide((appComponent as AppComponentImpl).module),
                (appComponent as AppComponentImpl).configProvider.get().parameters,
                DiffTaskLambda(0),
                handler
            )
        val callbackLambda = CallbackLambda(callback, 19)
        val diffCallbackLambda = DiffTaskCallbackLambda(callback, 0)
        diffApi.execute(body, callbackLambda, diffCallbackLambda)
    }
}
