/*
 * Resolves a plural string by id from the registry's quantity-string map and formats it for the
 * quantity with the captured arguments; an unknown id throws IllegalStateException.
 */
package ru.dalretra.mobile.infrastructure.resources

import kotlinx.coroutines.CoroutineScope
import org.jetbrains.compose.resources.getPluralString
import unnamed.ResourceRegistry

internal class ResourcesImplGetQuantityStringClosure(
    private val id: String,
    private val quantity: Int,
    private val formatArgs: Array<out Any?>,
) : suspend (CoroutineScope) -> String
{
    override suspend fun invoke(scope: CoroutineScope): String
    {
        val resource = ResourceRegistry.quantityStrings.value[id]
            ?: error("String resource not found: $id")
        // A null argument becomes the text "null", because toString on a null reference returns
        // that.
        return getPluralString(
            resource,
            quantity,
            *formatArgs.map { arg -> arg ?: arg.toString() }.toTypedArray()
        )
    }
}
