/*
 * Runs the form that sends a plugin or SMS-parsing log and reports problems back to the user.
 * onCreate reads the arguments and, for an SMS-parsing log, builds a pending error handler from
 * the connection id and message. It then injects the presenter and asks it to start at once. The
 * presenter answers through showSendResult, which stores the mail and binds it to the views, or
 * through showError. Because the answer can arrive before or after the view exists, pendingMail
 * lets onCreateView bind it later. The send button hands the presenter a copy of the mail with the
 * edited fields. dismiss flags the host activity so it shows its success snackbar.
 */
package ru.dalretra.android.presentation.view.sendpluginlog

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import javax.inject.Inject
import javax.inject.Provider
import ru.dalretra.android.R
import ru.dalretra.android.DalreTra
import ru.dalretra.android.fragments.BaseZenFragment
import ru.dalretra.android.presentation.subcomponents.SendPluginLogModule
import ru.dalretra.android.presentation.view.utils.pluginSyncPrivacyText
import ru.dalretra.android.presentation.view.utils.smsParsingPrivacyText
import ru.dalretra.android.zenplugin.ZenPluginManager
import ru.dalretra.mobile.data.error.SendPluginLogError
import ru.dalretra.mobile.domain.interactor.sendpluginlog.SendPluginLogInteractor
import ru.dalretra.mobile.domain.interactor.sendpluginlog.SendPluginLogVO
import ru.dalretra.mobile.presentation.presenter.sendpluginlog.SendPluginLogActions
import ru.dalretra.mobile.presentation.presenter.sendpluginlog.SendPluginLogView
import app.binding2.SendPluginLogBinding

class SendPluginLogFragment : BaseZenFragment(), SendPluginLogView {
    @Inject
    lateinit var presenterProvider: Provider<SendPluginLogActions>

    /**
     * Taken from the provider once in onCreate. The click handler set in bindMail uses it.
     */
    lateinit var presenter: SendPluginLogActions
    private lateinit var pluginId: String
    private lateinit var connectionId: String
    private var message: String? = null
    /**
     * Keeps the last mail from the presenter so a newly created view can be filled again.
     */
    private var pendingMail: SendPluginLogVO? = null
    /**
     * This is null between onDestroyView and the next onCreateView. Callbacks check it before
     * touching views.
     */
    private var binding: SendPluginLogBinding? = null

    override fun showError(error: SendPluginLogError) {
        // Errors reported while no view exists are dropped.
        binding ?: return

        // InvalidEmail and BankNotSpecified mark their input field. LogNotFound, and any other
        // error, show a short toast instead.
        when (error) {
            is SendPluginLogError.InvalidEmail ->
                with(binding!!.tilMail) {
                    isErrorEnabled = true
                    this.error = getString(R.string.sendLog_invalidMail)
                }
            is SendPluginLogError.LogNotFound ->
                Toast.makeText(requireContext(), getString(R.string.pluginConnection_syncSettings_noSavedLog), Toast.LENGTH_SHORT).show()
            is SendPluginLogError.BankNotSpecified ->
                with(binding!!.tilMessage) {
                    isErrorEnabled = true
                    this.error = getString(R.string.sendLog_bankNotSpecifiedError)
                }
            else ->
                Toast.makeText(requireContext(), getString(R.string.sendLog_fail), Toast.LENGTH_SHORT).show()
        }
    }

    override fun showSendResult(mail: SendPluginLogVO) {
        // The mail is stored before binding, so it survives even when bindMail returns early
        // without a view.
        pendingMail = mail
        bindMail(mail)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With showsDialog off, the fragment's view goes into the host's layout instead of a
        // separate dialog window.
        showsDialog = false

        var pendingErrorHandler = ZenPluginManager.pendingErrorHandler
        val bundle = arguments
        if (bundle != null) {
            pluginId = bundle.getString("pluginId")!!
            // newInstance always stores a non-null connectionId, so this assertion holds for
            // fragments built there.
            connectionId = bundle.getString("connectionId")!!
            message = bundle.getString("message")
        }
        // For SMS-parsing logs the log is built from the connection id and message. The message is
        // then cleared so bindMail will not put it into the message field as a fallback.
        if (pluginId == "PLUGIN_ID_SMS_PARSING_LOG") {
            pendingErrorHandler = SendPluginLogInteractor.createLog(connectionId, message!!)
            message = null
        }
        val appComponent = DalreTra.getAppComponent()
        val scope = lifecycleScope
        // The module receives this view, the lifecycle scope, both ids and the chosen handler.
        // inject fills presenterProvider.
        appComponent.createBudgetEditor(SendPluginLogModule(this, scope, pluginId, connectionId, pendingErrorHandler))
            .inject(this)
        presenter = presenterProvider.get()
        // This is called at creation, not from a button press.
        presenter.onSendClicked()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = SendPluginLogBinding.inflate(inflater, container, false)
        requireBinding.etMail.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Typing clears any email error that showError set.
                with(binding!!.tilMail) {
                    isErrorEnabled = false
                    error = null
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(s: Editable?) {}
        })
        requireBinding.etMessage.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Typing clears any bank error that showError set.
                with(binding!!.tilMessage) {
                    isErrorEnabled = false
                    error = null
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(s: Editable?) {}
        })

        // Binds a result that arrived before this view was created.
        pendingMail?.let { bindMail(it) }
        return requireBinding.root
    }

    override fun dismiss() {
        super.dismiss()
        val activity = activity
        // Only SendPluginLogActivity gets the flag that makes its onStop show the snackbar. Any
        // host activity is finished afterward.
        if (activity is SendPluginLogActivity) {
            activity.requestFinishOnStop()
        }
        activity?.finish()
    }

    override fun onDestroyView() {
        // Dropping the binding makes later callbacks return early instead of touching destroyed
        // views.
        binding = null
        super.onDestroyView()
    }

    private val requireBinding: SendPluginLogBinding
        get() = binding!!

    private fun bindMail(mail: SendPluginLogVO) {
        val binding = binding ?: return

        // SMS logs get a bank hint, an SMS send label and SMS privacy text. Other logs get only
        // the plugin privacy text. LinkMovementMethod makes the links in either text clickable.
        if (mail.isSmsParsingLog) {
            binding.tilMessage.hint = getString(R.string.sendLog_bank)
            binding.btnSend.text = getString(R.string.sendLog_sendSms)
            binding.viewPrivacy.privacyText.text = smsParsingPrivacyText(requireContext())
            binding.viewPrivacy.privacyText.movementMethod = LinkMovementMethod.getInstance()
        } else {
            binding.viewPrivacy.privacyText.text = pluginSyncPrivacyText(requireContext())
            binding.viewPrivacy.privacyText.movementMethod = LinkMovementMethod.getInstance()
        }
        binding.etMail.setText(mail.email)
        // A non-empty message from the mail wins. For example, an empty mail message with the
        // argument "Sync failed" shows "Sync failed". In SMS mode the argument is null.
        binding.etMessage.setText(
            if (mail.message.isNotEmpty()) mail.message else message
        )
        binding.tvLog.text = mail.log

        // Each bind replaces the listener with one that captures this mail. It sends a copy whose
        // email and message are trimmed, so " text " becomes "text".
        binding.btnSend.setOnClickListener {
            presenter.onLogSent(
                mail.copy(
                    email = binding.etMail.text.trim().toString(),
                    message = binding.etMessage.text.trim().toString()
                )
            )
        }
    }

    companion object {
        fun newInstance(pluginId: String, connectionId: String?, message: String?): SendPluginLogFragment {
            val fragment = SendPluginLogFragment()
            val args = Bundle()
            args.putString("pluginId", pluginId)
            // A missing connection id becomes a placeholder so that onCreate can read it as
            // non-null.
            args.putString("connectionId", connectionId ?: "fake_connection_id")
            args.putString("message", message)
            fragment.arguments = args
            return fragment
        }
    }
}
