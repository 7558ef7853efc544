/*
 * Looks up a string-array resource by id in the registry and returns its items as an Array,
 * throwing IllegalStateException when the id is not registered.
 */
package ru.dalretra.mobile.infrastructure.resources

import kotlinx.coroutines.CoroutineScope
import org.jetbrains.compose.resources.getStringArray
import unnamed.ResourceRegistry

internal class ResourcesImplGetStringArrayClosure(
    private val id: String,
) : suspend (CoroutineScope) -> Array<String>
{
    override suspend fun invoke(scope: CoroutineScope): Array<String>
    {
        val resource = ResourceRegistry.stringArrays.value[id]
            ?: error("String resource not found: $id")
        return getStringArray(resource).toTypedArray()
    }
}
