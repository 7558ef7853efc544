/*
 * Resolves a single string resource by id from the registry's string map and formats it with the
 * captured arguments; an unknown id throws IllegalStateException.
 */
package ru.dalretra.mobile.infrastructure.resources

import kotlinx.coroutines.CoroutineScope
import org.jetbrains.compose.resources.getString
import unnamed.ResourceRegistry

internal class ResourcesImplGetStringClosure(
    private val id: String,
    private val formatArgs: Array<out Any?>,
) : suspend (CoroutineScope) -> String
{
    override suspend fun invoke(scope: CoroutineScope): String
    {
        val resource = ResourceRegistry.strings.value[id]
            ?: error("String resource not found: $id")
        // A null argument is passed on as the text "null".
        return getString(
            resource,
            *formatArgs.map { arg -> arg ?: arg.toString() }.toTypedArray()
        )
    }
}
