/*
 * Predicate that returns true only for a null job, and false for any job present.
 */
package ru.dalretra.mobile.domain.service.assistant

import kotlinx.coroutines.Job

internal class AssistantAgentImplSendTextClosure2 : suspend (Job?) -> Boolean {

    override suspend fun invoke(job: Job?): Boolean = job == null
}
