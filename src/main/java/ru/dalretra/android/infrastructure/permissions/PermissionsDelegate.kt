/*
 * Runs permission requests for one activity. Ordinary runtime permissions go to the system dialog.
 * The two storage entries go to a document-tree picker, whose grant is persisted and whose URI is
 * saved in preferences. Requests that need a rationale are queued and handled one at a time.
 * Callbacks wait in one list per enum ordinal until onRequestPermissionsResult or the picker
 * result settles the whole list, so the host activity must forward permission results to
 * onRequestPermissionsResult. Calls made off the main thread are reposted to the main handler.
 */
package ru.dalretra.android.infrastructure.permissions

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.UriPermission
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.activity.result.contract.ActivityResultContract
import androidx.core.app.ActivityCompat
import ru.dalretra.android.FileProvider
import ru.dalretra.android.DalreTra
import activity.host.BaseActivity
import ru.dalretra.android.infrastructure.playservices.PlayServicesModule
import ru.dalretra.android.presentation.view.wizard.smsparsing.WizardSmsParsingFragment
import ru.dalretra.android.support.QueuedCallback
import ru.dalretra.android.support.ZenUtils
import ru.dalretra.mobile.data.Preferences

class PermissionsDelegate(private val activity: ComponentActivity, private val preferences: Preferences) {
    /**
     * This is an insertion-ordered queue of entries waiting for a rationale step. Its first
     * element is handled next, and an entry leaves the set only on its result or its error.
     */
    private var pendingPermissions: LinkedHashSet<Permission>? = null
    /**
     * Holds the entry whose rationale step or system request is under way. While it is set,
     * processNextPermission returns at once, so only one entry is handled at a time.
     */
    private var currentPermission: Permission? = null
    /**
     * True from the start of the rationale step until it hands off to the system dialog. A result
     * that arrives in that window does not advance the queue.
     */
    private var requestInProgress: Boolean = false
    /**
     * Indexed by Permission.ordinal, where null means no caller is waiting. Each slot is cleared
     * before its callbacks run, so a callback that requests again starts a fresh list.
     */
    private val pendingCallbacks = arrayOfNulls<ArrayList<QueuedCallback>>(Permission.values().size)
    private val playServices = PlayServicesModule.getLocationProvider()

    private val documentTreeLauncher =
        activity.registerForActivityResult(object : ActivityResultContract<Intent, Uri?>() {
            override fun createIntent(context: Context, input: Intent) = input

            // Passes the prepared intent through unchanged and yields the picked tree URI only on
            // RESULT_OK, so a cancelled picker arrives as null.
            override fun parseResult(resultCode: Int, intent: Intent?) =
                if (resultCode == Activity.RESULT_OK) intent?.data else null
        }) { onDocumentTreeResult(it) }

    /**
     * Holds the grant flags of the last picker launch, reused when persisting the returned URI;
     * each new launch overwrites them.
     */
    private var documentTreeMode: Int = Intent.FLAG_GRANT_READ_URI_PERMISSION

    private val storageUri
        get() = FileProvider.getSharedDirectoryUri()?.toString()

    /**
     * The grant's URI string must equal the shared directory URI exactly. Write access needs both
     * the read and write flags, while read access needs only read. With no shared directory the
     * answer is false.
     */
    private fun hasStoragePermission(permission: Permission, storageUri: String?): Boolean {
        if (storageUri == null)
            return false
        val persistedUriPermissions = activity.contentResolver.persistedUriPermissions
        val hasPermission = when (permission) {
            Permission.PERMISSION_WRITE_EXTERNAL_STORAGE -> { uriPermission: UriPermission ->
                uriPermission.isWritePermission && uriPermission.isReadPermission
            }
            else -> { uriPermission: UriPermission -> uriPermission.isReadPermission }
        }
        return persistedUriPermissions.any { persistedUriPermission ->
            (persistedUriPermission.uri.toString() == storageUri) && hasPermission(persistedUriPermission)
        }
    }

    private fun launchDocumentTreePicker(permission: Permission) {
        val intent = Intent(Intent.ACTION_OPEN_DOCUMENT_TREE)
        val permissionMode = when (permission) {
            Permission.PERMISSION_WRITE_EXTERNAL_STORAGE -> Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
            else -> Intent.FLAG_GRANT_READ_URI_PERMISSION
        }
        // Persistable allows takePersistableUriPermission to keep the grant; prefix extends it to
        // URIs under the chosen tree.
        intent.addFlags(permissionMode or Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION or Intent.FLAG_GRANT_PREFIX_URI_PERMISSION)
        documentTreeMode = permissionMode

        documentTreeLauncher.launch(intent)
    }

    private fun requestStorageAccess(permission: Permission, c: QueuedCallback?) {
        val storageUri = this.storageUri

        if (hasStoragePermission(permission, storageUri)) {
            if (c != null) {
                // When access is already granted, the callback is answered on the main thread:
                // directly if already there, otherwise by posting to it.
                if (Looper.myLooper() == Looper.getMainLooper())
                    c.onResult()
                else
                    DalreTra.getMainHandler().post { invokeSuccess(c) }
            }
            return
        }

        // The callback waits in this entry's slot. onDocumentTreeResult settles both storage slots
        // from the single picker result.
        if (c != null)
            (pendingCallbacks[permission.ordinal] ?: arrayListOf<QueuedCallback>().also {
                pendingCallbacks[permission.ordinal] = it
            }).add(c)

        launchDocumentTreePicker(permission)
    }

    /**
     * Takes the oldest queued entry and runs its rationale step. For SMS that step is a wizard
     * dialog; for the others it passes straight through. On error the entry's callbacks fail and
     * the queue moves on. On success the system dialog opens, and onRequestPermissionsResult
     * advances the queue.
     */
    private fun processNextPermission() {
        if (currentPermission != null)
            return
        requestInProgress = false
        // A missing or empty queue yields null, which clears currentPermission and stops.
        val permission = pendingPermissions?.takeIf(Collection<*>::isNotEmpty)?.iterator()?.next()
        currentPermission = permission
        if (permission == null)
            return
        requestInProgress = true
        requestSystemPermission(permission, object : QueuedCallback() {
            override fun onError(error: Throwable?) {
                super.onError(error)
                val callbacks = pendingCallbacks[permission.ordinal]
                if (callbacks != null) {
                    pendingCallbacks[permission.ordinal] = null
                    for (callback in callbacks) callback.onError(null)
                }
                pendingPermissions?.remove(permission)
                currentPermission = null
                processNextPermission()
            }

            override fun onResult(vararg arguments: Any?) {
                // Cleared before asking the system so that the matching onRequestPermissionsResult
                // can advance the queue.
                requestInProgress = false
                val permissions = permission.getPermissions(playServices.isAvailable)
                ActivityCompat.requestPermissions(activity, permissions, permission.requestCode)
            }
        })
    }

    private fun requestSystemPermission(permission: Permission, c: QueuedCallback) {
        if (permission == Permission.PERMISSION_SMS) {
            showSmsParsingWizard(c)
            return
        }
        c.onResult()
    }

    private fun showSmsParsingWizard(c: QueuedCallback) {
        // Requires the host to be a BaseActivity, whose fragment manager shows the wizard.
        val actualActivity = activity as BaseActivity
        val manager = actualActivity.supportFragmentManager
        val wizardSmsParsingFragment = WizardSmsParsingFragment()
        wizardSmsParsingFragment.setSmsParsingCallback(c)
        wizardSmsParsingFragment.show(manager, WizardSmsParsingFragment::class.simpleName)
    }

    private fun onDocumentTreeResult(uri: Uri?) {
        if (uri != null)
            activity.contentResolver.takePersistableUriPermission(uri, documentTreeMode)
        // A cancelled picker still writes null here, clearing the stored shared directory.
        preferences[FileProvider.sharedDirectoryKey] = uri?.toString()
        preferences.apply()

        // Both storage slots are settled because either entry may have started the picker. Any
        // non-null URI counts as success, whatever access flags came back.
        for (slot in arrayOf(Permission.PERMISSION_WRITE_EXTERNAL_STORAGE, Permission.PERMISSION_READ_EXTERNAL_STORAGE)) {
            val callbacks = pendingCallbacks[slot.ordinal]

            if (callbacks != null) {
                pendingCallbacks[slot.ordinal] = null
                for (callback in callbacks)
                    if (uri != null)
                        callback.onResult()
                    else
                        callback.onError(null)
            }
        }
    }

    fun request(permission: Permission, c: QueuedCallback?) {
        requestInternal(permission, true, null, c)
    }

    fun requestInternal(
        permission: Permission,
        forced: Boolean,
        showRationale: Boolean?,
        c: QueuedCallback?
    ) {
        // Off the main thread the whole request is reposted, and this call returns without
        // answering the callback.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            DalreTra.getMainHandler().post {
                requestOnMainThread(permission, forced, showRationale, c)
            }
            return
        }
        if (hasPermission(permission)) {
            c?.onResult()
            return
        }
        // An unforced request fails instead of prompting the user.
        if (!forced) {
            c?.onError(null)
            return
        }

        // location permissions are never requested through this path
        val permissions: Array<String> = permission.getPermissions(playServices.isAvailable)
        val parentPermissions: Array<String> = Permission.PERMISSION_LOCATION.getPermissions(true)
        // Strings are compared directly, so PERMISSION_LOCATION always matches through its coarse
        // location string, whatever playServices reports.
        if (permissions.any { permission -> parentPermissions.any { parentPermission -> parentPermission == permission } }) {
            c?.onError(null)
            return
        }

        // Storage entries carry no runtime strings, so they go through the picker instead.
        if ((permission == Permission.PERMISSION_WRITE_EXTERNAL_STORAGE
                    || permission == Permission.PERMISSION_READ_EXTERNAL_STORAGE)
            && permissions.isEmpty()
        ) {
            requestStorageAccess(permission, c)
            return
        }

        if (c != null) {
            (pendingCallbacks[permission.ordinal] ?: arrayListOf<QueuedCallback>().also {
                pendingCallbacks[permission.ordinal] = it
            }).add(c)
        }

        // True forces the rationale queue and false skips it. Null asks the system whether any
        // string in the group needs a rationale, for example after the user has denied it once.
        val showRationales = if (showRationale == true) {
            true
        } else if (showRationale == null) {
            permissions.any {
                    permission -> ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)
            }
        } else {
            false
        }

        if (showRationales) {
            // Requesting an entry that is already queued adds nothing to the set, but its callback
            // is still appended to the slot.
            val pendingPermissionsValue = pendingPermissions ?: LinkedHashSet<Permission>().also {
                pendingPermissions = it
            }
            pendingPermissionsValue.add(permission)
            processNextPermission()
            return
        }

        // The answer returns through onRequestPermissionsResult, identified by
        // permission.requestCode.
        ActivityCompat.requestPermissions(activity, permissions, permission.requestCode)
    }

    private fun requestOnMainThread(
        permission: Permission,
        forced: Boolean,
        showRationale: Boolean?,
        c: QueuedCallback?
    ) {
        requestInternal(permission, forced, showRationale, c)
    }

    private fun invokeSuccess(c: QueuedCallback) {
        c.onResult()
    }

    fun hasPermission(permission: Permission): Boolean {
        val permissions = permission.getPermissions(playServices.isAvailable)
        // Storage entries are judged by the persisted tree grant. Every other entry needs each of
        // its strings granted.
        if ((
                permission == Permission.PERMISSION_WRITE_EXTERNAL_STORAGE
                    || permission == Permission.PERMISSION_READ_EXTERNAL_STORAGE
                )
            && permissions.isEmpty()
        ) {
            return hasStoragePermission(permission, storageUri)
        }
        return permissions.all { ZenUtils.hasPermission(activity, it) }
    }

    fun onRequestPermissionsResult(permission: Permission, grantResults: IntArray) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            DalreTra.getMainHandler().post {
                onRequestPermissionsResult(permission, grantResults)
            }
            return
        }
        val callbacks = pendingCallbacks[permission.ordinal]
        if (callbacks != null) {
            pendingCallbacks[permission.ordinal] = null
            for (callback in callbacks) {
                // Only the first grant result decides. For location that is coarse, so coarse
                // granted with fine denied still counts as success.
                if (grantResults.isNotEmpty() && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
                    callback.onResult()
                else
                    callback.onError(null)
            }
        }

        if ((permission == Permission.PERMISSION_LOCATION)
            && grantResults.isNotEmpty()
            && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
            playServices.stopUpdates()
        }

        pendingPermissions?.remove(permission)
        // The queue advances only for the current entry once its rationale step has finished. The
        // entry was removed from pendingPermissions just above, so the next call picks the
        // following one.
        if ((currentPermission == permission)
            && !requestInProgress
        ) {
            currentPermission = null
            processNextPermission()
        }
    }
}
