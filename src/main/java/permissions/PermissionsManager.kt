package permissions

import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import ru.dalretra.android.infrastructure.permissions.Permission

/**
 * Tells whether the app holds a permission, outside any screen: every Android permission of the
 * kind must be granted.
 */
class PermissionsManager(private val context: Context) {
    fun isGranted(permission: Permission): Boolean =
        permission.getPermissions(false).all {
            ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
        }
}
