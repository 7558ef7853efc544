/*
 * Maps a drawable's string name to a Painter by resolving its integer id at composition time
 * through the shared lookup below.
 */
package app.compose.resources

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource

@Composable
fun painterResource(id: String): Painter {
    val resourceId = getResourceIdentifier(id, "drawable")
    return painterResource(id = resourceId)
}

// Looks the resource up in the current package first, then in the main app package.
@Composable
fun getResourceIdentifier(name: String, defType: String): Int {
    val context = LocalContext.current
    var id = context.resources.getIdentifier(name, defType, context.packageName)
    if (id != 0) return id
    id = context.resources.getIdentifier(name, defType, "ru.dalretra.android")
    // Android returns 0 when no resource matches, so a name missing from both packages throws
    // instead of returning an unusable id.
    if (id == 0) throw Exception("$defType '${name}' not found")
    return id
}
