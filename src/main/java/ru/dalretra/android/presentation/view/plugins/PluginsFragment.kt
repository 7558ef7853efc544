/*
 * Shows a searchable list of plugins or banks in Compose and sends the user's picks to the host
 * activity, to the account editor or to a support chat. onAttach injects dependencies, gets the
 * view model, starts it and runs an empty search. onCreateView reads that view model's state, so
 * the view model has to be set first. Every screen callback goes to the view model, to the host
 * listener, to ChatLauncher or to requestAddCard. The keyboard is hidden on each resume until
 * requestAddCard has run.
 */
package ru.dalretra.android.presentation.view.plugins

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.getValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.lifecycleScope
import inject.PresenterProvider
import javax.inject.Inject
import ru.dalretra.android.R
import ru.dalretra.android.DalreTra
import ru.dalretra.android.activities.EditActivity
import ru.dalretra.android.fragments.AccountEditFragment
import ru.dalretra.android.fragments.BaseZenFragment
import ru.dalretra.android.presentation.subcomponents.PluginsModule
import ru.dalretra.android.presentation.view.auth.DisplayCircularProgressBar
import ru.dalretra.android.presentation.view.theme.ZenTheme
import ru.dalretra.android.support.ChatLauncher
import ru.dalretra.android.support.ZenUtils
import ru.dalretra.android.tableobjects.Company
import ru.dalretra.mobile.presentation.presenter.plugins.PluginsViewModel

class PluginsFragment : BaseZenFragment() {

    @Inject
    lateinit var viewModelProvider: PresenterProvider<PluginsViewModel>
    lateinit var viewModel: PluginsViewModel
    /**
     * Set only when the attaching context implements PluginsListener; otherwise it stays null and
     * a bank click just hides the keyboard.
     */
    private var host: PluginsListener? = null
    // Cleared while the account editor is opened so the keyboard is left alone on return
    private var checkOnResume = true
    /**
     * Falls back to true when there are no arguments or the key is absent.
     */
    private val showAddButton get() = arguments?.getBoolean("showAddButton", true) ?: true

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is PluginsListener) {
            host = context
        }
        // showAddButton is read from the arguments, which newInstance sets and a recreated
        // fragment gets back, so the module receives the caller's value rather than the default.
        DalreTra.getAppComponent().createAccountScreen(PluginsModule(lifecycleScope, showAddButton))
                .inject(this)
        // The view model is assigned here, before onCreateView reads it, so the view must not be
        // created before attach.
        viewModel = viewModelProvider.get()
        viewModel.start()
        // An empty query fills the screen with the unfiltered list straight away.
        viewModel.search("")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return ComposeView(requireContext()).apply {
            setContent {
                ZenTheme {
                    Box(contentAlignment = Alignment.Center) {
                        // Each new state value from the view model recomposes the screen.
                        val state by viewModel.state.collectAsState()
                        PluginsScreen(
                                state = state,
                                onQueryChange = { query -> viewModel.search(query) },
                                onAddManualClick = { requestAddCard(it) },
                                onBankClick = {
                                    ZenUtils.hideKeyboard()
                                    host?.openPluginSettings(it.id)
                                },
                                onWriteUsClick = {
                                    ChatLauncher.openWithPrefill(
                                            activity,
                                            this@apply.resources.getString(R.string.plugins_addBankChatMessagePrefill) + " "
                                    )
                                },
                                onBackClick = { activity?.onBackPressed() }
                        )
                        // The progress indicator comes after the screen in the centered Box, so it
                        // is drawn on top while loading.
                        if (state.isLoading) {
                            DisplayCircularProgressBar(stringResource(R.string.signIn_loading))
                        }
                    }
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        if (checkOnResume) ZenUtils.hideKeyboard()
    }

    /**
     * When company is not null it must be a numeric id, because toLong throws on anything else;
     * with null the company stays unset.
     */
    private fun requestAddCard(company: String?) {
        checkOnResume = false
        val createArgs = AccountEditFragment.AccountFragmentArgs()
        createArgs.typeOverride = "ccard"
        company?.let { createArgs.company = Company(it.toLong()) }
        // The editor is started from the activity, so the result with request code 7500 goes to
        // the activity and not to this fragment.
        activity?.startActivityForResult(EditActivity.createIntentForEvent(activity, createArgs), 7500)
    }

    companion object Factory {
        /**
         * The flag is stored in arguments, so a recreated fragment still reads the same value
         * through showAddButton.
         */
        fun newInstance(showAddButton: Boolean = true): PluginsFragment {
            return PluginsFragment().apply {
                arguments = Bundle().apply { putBoolean("showAddButton", showAddButton) }
            }
        }
    }
}
