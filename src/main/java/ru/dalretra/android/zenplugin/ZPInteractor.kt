/*
 * Connects plugin callbacks to the app's screens. Account selection and confirmation go through a
 * bridge that wraps an account-import interactor. Network requests, dialogs, messages, URLs and
 * auth codes go to one PluginUserInteraction. Any step that needs a screen first asks that
 * controller for the current activity through requestActivity, which turns a missing Context or an
 * error into Either.Left. Import steps run on PluginAccountImportActivity, which is started with a
 * pending action when another activity is in front. Document picking and dynamic-link handling
 * launch main-dispatcher coroutines and report back through callbacks.
 */
package ru.dalretra.android.zenplugin

import android.content.Context
import android.content.Intent
import androidx.fragment.app.FragmentActivity
import app.budget.Place as Company
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.Request
import sync.SyncProgress
import ru.dalretra.android.fragments.LinkOrCreateAccountFragment
import ru.dalretra.android.infrastructure.documentreader.DocumentPicker
import ru.dalretra.android.infrastructure.playservices.PlayServicesModule
import ru.dalretra.android.presentation.view.pluginconnection.accountimport.PluginAccountImportActivity
import ru.dalretra.android.support.QueuedCallback
import ru.dalretra.mobile.domain.interactor.plugin.accountimport.PluginAccountVO as Account2
import ru.dalretra.mobile.domain.interactor.plugin.accountimport.PluginCompany as AccountImportCompany
import ru.dalretra.mobile.domain.interactor.plugin.accountimport.AccountImportInteractor
import ru.dalretra.mobile.domain.interactor.plugin.accountimport.ImportedAccount
import ru.dalretra.mobile.domain.interactor.plugin.accountimport.AccountImportInteractor as PluginAccountImportInteractor
import ru.dalretra.mobile.domain.interactor.plugin.accountimport.PluginAccountImportInteractorBridge
import ru.dalretra.mobile.domain.model.ManagedObjectContext
import ru.dalretra.mobile.domain.model.entity.Account
import ru.dalretra.mobile.domain.plugin.PluginAccountState
import ru.dalretra.mobile.domain.plugin.PluginAccountHandler
import ru.dalretra.mobile.util.Either

/**
 * Holds no state beyond the controller and the bridge, and each override hands its work to one of
 * them.
 */
class ZPInteractor :
    AccountCreator,
    PluginBridge,
    PluginAccountHandler.AccountSyncCallback {
    /**
     * Shared by the forwarding overrides and by requestActivity, so every lookup of the current
     * activity goes through this same controller.
     */
    private val pluginController = PluginUserInteraction()
    /**
     * The anonymous interactor does no import work itself; it only routes each call to the
     * interactor of a PluginAccountImportActivity.
     */
    private val bridge = PluginAccountImportInteractorBridge(object : AccountImportInteractor {
        // Each call ends in either completion or onActivity. A Left from requestActivity is passed
        // to completion as is, because its only payload is Unit, so no failure reason reaches the
        // caller.
        private fun <T> startActivityIfNeeded(completion: (Either<Unit, T>) -> Unit, onActivity: (PluginAccountImportActivity) -> Unit) {
            requestActivity { context ->
                when (context) {
                    is Either.Left -> {
                        completion.invoke(context)
                    }

                    is Either.Right -> {
                        when (val activity = context.value) {
                            is PluginAccountImportActivity -> {
                                onActivity.invoke(activity)
                            }

                            else -> {
                                // The action is parked in the static pendingAction before the
                                // import activity is launched from the current one, and a later
                                // assignment overwrites it.
                                PluginAccountImportActivity.pendingAction = onActivity
                                activity.startActivity(PluginAccountImportActivity.createIntent(activity))
                            }
                        }
                    }
                }
            }
        }

        // The whole completion goes to the activity's interactor, so the selected accounts come
        // back from there. The cast requires that interactor to be an AccountImportInteractor.
        override fun startAccountImport(availableAccounts: List<Account2>, company: AccountImportCompany, completion: (Either<Unit, List<Account2>>) -> Unit) {
            startActivityIfNeeded(completion) { activity ->
                (activity.interactor as PluginAccountImportInteractor).startAccountImport(availableAccounts, company, completion)
            }
        }

        override fun continueAccountImport(account: Account2, accountsToLink: List<ImportedAccount>, progress: SyncProgress, completion: (Either<Unit, String>) -> Unit) {
            startActivityIfNeeded(completion) { activity ->
                (activity.interactor as PluginAccountImportInteractor).continueAccountImport(account, accountsToLink, progress, completion)
            }
        }
    })

    @Throws(InterruptedException::class)
    override fun selectAccounts(availableAccounts: List<PluginAccountState>, company: Company?): Either<String, List<PluginAccountState>> {
        return bridge.selectAccounts(availableAccounts, company)
    }

    @Throws(InterruptedException::class)
    override fun chooseAccount(account: Account, accountsToLink: List<Account>, company: Company?, progress: SyncProgress): Either<String, Account?> {
        return bridge.chooseAccount(account, accountsToLink, company, progress)
    }

    override fun confirmAccount(account: Account, context: ManagedObjectContext): Either<String, Account> {
        return bridge.confirmAccount(account, context)
    }

    override fun runRequest(request: Request, lineProcessor: PluginBridge.ResponseProcessor?, callback: QueuedCallback?) {
        pluginController.runRequest(request, lineProcessor, callback)
    }

    override fun createAccount(account: AccountResolver.ResolvedAccount, listener: LinkOrCreateAccountFragment.AccountSelectionListener) {
        pluginController.createAccount(account, listener)
    }

    override fun showDialog(format: String, callback: QueuedCallback) {
        pluginController.showDialog(format, callback)
    }

    @Throws(Exception::class)
    override fun exchangeData(connectionId: Long, name: String, data: ByteArray, timeout: Int, followRedirects: Int): String {
        // exchangeData and performRequest are the same operation; the argument called name here is
        // passed as method.
        return performRequest(connectionId, name, data, timeout, followRedirects)
    }

    @Throws(Exception::class)
    override fun deliverMessage(id: Long, text: String) {
        reportMessage(id, text)
    }

    override fun pickDocuments(mimeTypes: List<String>, allowMultipleSelection: Boolean, callback: QueuedCallback) {
        // Anything other than a Right holding a FragmentActivity, including a plain Context,
        // produces the same error, because the private pickDocuments takes a FragmentActivity.
        requestActivity { result ->
            val activity = (result as? Either.Right<Context>)?.value as? FragmentActivity
            if (activity == null) {
                callback.onError(Exception("Active activity not found"))
            } else {
                pickDocuments(activity, mimeTypes, allowMultipleSelection, callback)
            }
        }
    }

    @Throws(Exception::class)
    fun reportMessage(accountId: Long, message: String) = pluginController.deliverMessage(accountId, message)

    /**
     * Turns the controller's callback into an Either. The first result argument is used only if it
     * is a Context. A missing argument, a value that is not a Context, and an error all become
     * Either.Left(Unit), so callers cannot tell these cases apart.
     */
    private fun requestActivity(callback: (Either<Unit, Context>) -> Unit) {
        pluginController.runWithCurrentActivity(object : QueuedCallback() {
            override fun onResult(vararg arguments: Any?) {
                val context = arguments.firstOrNull() as? Context
                if (context == null) {
                    callback.invoke(Either.Left(Unit))
                } else {
                    callback.invoke(Either.Right(context))
                }
            }

            override fun onError(e: Throwable?) {
                callback.invoke(Either.Left(Unit))
            }
        })
    }

    private fun pickDocuments(
        activity: FragmentActivity,
        mimeTypes: List<String>,
        allowMultipleSelection: Boolean,
        callback: QueuedCallback,
    ) {
        // Runs on the main dispatcher, and awaitUris suspends until the picker returns. Each URI
        // is read in order, and the documents are spread as separate vararg arguments, so three
        // picked files give onResult three arguments. An exception from picking or reading goes to
        // onError instead.
        CoroutineScope(Dispatchers.Main).launch {
            val picker = DocumentPicker(mimeTypes, allowMultipleSelection, activity)
            try {
                val uris = picker.awaitUris()
                val reader = DocumentReader(activity.contentResolver)
                val documents = uris.map(reader::readDocumentOrNull).toTypedArray()
                callback.onResult(*documents)
            } catch (e: Throwable) {
                callback.onError(e)
            }
        }
    }

    /**
     * Finishes the import activity only when it is the current one and is not already finishing or
     * destroyed. Any other activity, or no activity, is left alone.
     */
    fun close() {
        requestActivity { activity ->
            when (activity) {
                is Either.Right<Context> -> {
                    (activity.value as? PluginAccountImportActivity)?.also {
                        if (!it.isFinishing && !it.isDestroyed) it.finish()
                    }
                }

                is Either.Left<Unit> -> {}
            }
        }
    }

    fun openUrl(url: String) {
        pluginController.loadUrl(url)
    }

    @Throws(Exception::class)
    fun performRequest(connectionId: Long, method: String, data: ByteArray, timeout: Int, followRedirects: Int): String = pluginController.exchangeData(connectionId, method, data, timeout, followRedirects)

    fun handleAuthCode(code: String, plugin: Long?) = pluginController.updateCodeText(code, plugin)

    companion object {
        fun handleDynamicLinkIfNeeded(intent: Intent) {
            // A null link from the intent handler ends the coroutine with no action.
            CoroutineScope(Dispatchers.Main).launch {
                val intentHandler = PlayServicesModule.intentHandler
                val link = intentHandler.handleIntent(intent)
                if (link != null) {
                    // Only links that end with the redirect marker are passed on, without the marker
                    val index = link.indexOf("-zen-redirect")
                    // The marker is 13 characters long. For the 16-character link
                    // abc-zen-redirect, indexOf gives 3, which equals 16 - 13, so abc is opened.
                    // indexOf finds the first occurrence, so a link with the marker both inside
                    // and at the end is skipped. The index > 0 check rejects a link that is only
                    // the marker.
                    if (index > 0 && index == link.length - 13) {
                        ZenPlugin.openUrlInScrapes(link.substring(0, index))
                    }
                }
            }
        }
    }
}
