/*
 * Answers SMS permission checks for the domain layer by testing each permission name of the SMS
 * Permission against the weakly held activity, wrapping the result in Either.Right.
 */
package ru.dalretra.android.presentation.view.wizard.smsparsing

import activity.host.BaseActivity
import ru.dalretra.mobile.util.Either
import delegates.weak as weakReference
import ru.dalretra.android.infrastructure.permissions.Permission
import ru.dalretra.android.support.ZenUtils
import ru.dalretra.mobile.domain.interactor.wizard.smsparsing.SmsPermissionRepository

class SmsPermissionInteractor(activity: BaseActivity) : SmsPermissionRepository {
    private val activity by weakReference(activity)
    private val permission = Permission.PERMISSION_SMS

    override suspend fun checkSmsPermission(): Either<Throwable, Boolean> {
        // A Permission can expand to several Android permission names; the check passes only when
        // every one is granted, and an empty list gives true.
        val allGranted = permission.getPermissions(false).all { name ->
            ZenUtils.hasPermission(activity, name)
        }
        return Either.Right(allGranted)
    }

    override suspend fun requestSmsPermission(): Nothing = TODO("Not implemented")

    override suspend fun updatePermission(enabled: Boolean): Nothing = TODO("Not yet implemented")

    override suspend fun observePermission(): Nothing = TODO("Not yet implemented")
}
