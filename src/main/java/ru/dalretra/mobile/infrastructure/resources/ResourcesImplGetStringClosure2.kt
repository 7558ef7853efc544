/*
 * Returns the unformatted string resource registered under the id, the argument-free counterpart
 * of ResourcesImplGetStringClosure; an unknown id throws IllegalStateException.
 */
package ru.dalretra.mobile.infrastructure.resources

import kotlinx.coroutines.CoroutineScope
import org.jetbrains.compose.resources.getString
import unnamed.ResourceRegistry

internal class ResourcesImplGetStringClosure2(
    private val id: String,
) : suspend (CoroutineScope) -> String
{
    override suspend fun invoke(scope: CoroutineScope): String
    {
        val resource = ResourceRegistry.strings.value[id]
            ?: error("String resource not found: $id")
        return getString(resource)
    }
}
