package ru.dalretra.mobile.domain.service.assistant

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.sync.withLock
import unnamed.AssistantRequest

// Runs a single request while holding the service lock, so requests never overlap.
internal class AssistantServiceRequestClosure2(
    private val service: AssistantService,
    private val request: AssistantRequest,
) : suspend (CoroutineScope) -> Result<Any?> {

    /**
     * Implements the suspend function type so the closure can be passed wherever a scope-taking
     * block is expected; the scope argument goes unused.
     */
    override suspend fun invoke(scope: CoroutineScope): Result<Any?> {
        // Callers queue on service.mutex; a request waits until the one before it releases the
        // lock.
        return service.mutex.withLock {
            service._request(request)
        }
    }
}
