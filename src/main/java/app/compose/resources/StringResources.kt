/*
 * Resolves string and string-array resources by name through getResourceIdentifier and hands the
 * id to Compose's loaders, so a missing name throws.
 */
package app.compose.resources

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringArrayResource
import androidx.compose.ui.res.stringResource

@Composable
fun stringResource(id: String): String {
    val resourceId = getResourceIdentifier(id, "string")
    return stringResource(id = resourceId)
}

@Composable
fun stringArrayResource(id: String): Array<String> {
    val resourceId = getResourceIdentifier(id, "array")
    return stringArrayResource(id = resourceId)
}
