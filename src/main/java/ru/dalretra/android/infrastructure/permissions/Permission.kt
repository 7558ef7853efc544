/*
 * Lists the permission groups the app asks for and gives each one a request code based on its
 * position. It can map a code back to its entry and expand each entry into the Android manifest
 * permission strings to request, which may depend on the OS level or a caller flag.
 */
package ru.dalretra.android.infrastructure.permissions

import android.Manifest
import android.os.Build

enum class Permission {
    PERMISSION_SMS,
    PERMISSION_LOCATION,
    PERMISSION_SYSTEM_ALERT,
    PERMISSION_WRITE_EXTERNAL_STORAGE,
    PERMISSION_CAMERA,
    PERMISSION_READ_EXTERNAL_STORAGE,
    PERMISSION_MEDIA_IMAGES_STORAGE;

    /**
     * Codes run from 30 for the first entry to 36 for the last. Inserting or reordering entries
     * shifts every later code.
     */
    val requestCode = 30 + ordinal

    companion object {

        @JvmStatic
        fun fromRequestCode(requestCode: Int): Permission? {
            // This is the inverse of requestCode: 31 gives index 1, PERMISSION_LOCATION, while 29
            // or 37 fall outside the range and give null.
            val index = requestCode - 30
            return if (index >= 0 && values().size > index) {
                values()[index]
            } else {
                null
            }
        }
    }

    fun getPermissions(includeBackgroundLocation: Boolean): Array<String> {
        return when (this) {
            PERMISSION_SMS -> {
                arrayOf(
                    Manifest.permission.READ_SMS,
                    Manifest.permission.RECEIVE_SMS,
                )
            }
            PERMISSION_LOCATION -> {
                // Background location is included only when the caller passes true.
                if (includeBackgroundLocation) {
                    arrayOf(
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_BACKGROUND_LOCATION,
                    )
                } else {
                    arrayOf(
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                    )
                }
            }
            PERMISSION_SYSTEM_ALERT -> arrayOf(Manifest.permission.SYSTEM_ALERT_WINDOW)
            PERMISSION_WRITE_EXTERNAL_STORAGE -> arrayOf() // granted through the storage access framework
            PERMISSION_CAMERA -> arrayOf(Manifest.permission.CAMERA)
            PERMISSION_READ_EXTERNAL_STORAGE -> arrayOf() // granted through the storage access framework
            PERMISSION_MEDIA_IMAGES_STORAGE -> {
            when {
                // On API 33 and above, images are read through READ_MEDIA_IMAGES; older versions
                // fall back to READ_EXTERNAL_STORAGE.
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU -> arrayOf(
                    Manifest.permission.READ_MEDIA_IMAGES,
                )
                else -> arrayOf(
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                )
            }
        }
        }
    }
}
