/*
 * Shows the family users list and an email form for adding a user, acting as the view of
 * FamilyAccessPresenter. onCreate injects the presenter and builds the adapter, whose remove taps
 * pass through a confirmation dialog before reaching presenter.removeUser. onCreateView inflates
 * the binding and starts the presenter, and onViewCreated wires the toolbar, the email field and
 * the list. The presenter calls back through showLoading, hideLoading, showMembers, showUsers and
 * showCreateUserError. Each of these returns early when the view is gone, because the binding
 * exists only between onCreateView and onDestroyView.
 */
package ui.familyaccess

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.textfield.TextInputLayout
import activity.host.BaseActivity
import app.binding2.FragmentFamilyUsersBinding
import inject.PresenterProvider
import javax.inject.Inject
import ru.dalretra.android.R
import ru.dalretra.android.DalreTra
import ru.dalretra.android.fragments.BaseZenFragment
import ru.dalretra.android.presentation.subcomponents.FamilyUsersModule
import ru.dalretra.android.support.ChatLauncher
import ru.dalretra.android.support.Lifecycle2
import ru.dalretra.android.support.ZenUtils
import ru.dalretra.mobile.data.error.CreateUserError
import ru.dalretra.mobile.domain.interactor.familyaccess.FamilyUserVO
import ru.dalretra.mobile.presentation.presenter.familyaccess.FamilyAccessPresenter
import ru.dalretra.mobile.presentation.presenter.familyaccess.FamilyAccessView

class FamilyAccessFragment : BaseZenFragment(), FamilyAccessView {

    @Inject
    lateinit var presenterProvider: PresenterProvider<FamilyAccessPresenter>
    /**
     * Assigned from presenterProvider in onCreate, so it must not be used before that.
     */
    lateinit var presenter: FamilyAccessPresenter

    private var binding: FragmentFamilyUsersBinding? = null
    /**
     * Throws if read outside the view's lifetime, which is why every presenter callback checks
     * view first.
     */
    private val viewBinding: FragmentFamilyUsersBinding
        get() = binding!!

    private lateinit var usersAdapter: FamilyUsersAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        DalreTra.getAppComponent()
            .createOnboardingScreen(FamilyUsersModule(this, lifecycleScope))
            .inject(this)
        presenter = presenterProvider.get()
        // The adapter lives as long as the fragment rather than the view, so each list recreated
        // in onViewCreated reuses it and the rows it already holds.
        usersAdapter = FamilyUsersAdapter(object : FamilyUsersAdapter.UserClickListener {
            override fun onRemoveClick(user: FamilyUserVO) {
                ZenUtils.showConfirmDialog(
                    R.string.settings_removeUserTitle,
                    R.string.settings_removeUserMessage,
                    object: Lifecycle2 {
                        override fun start() {}

                        // Removal runs only from stop, the second callback handed to the dialog;
                        // start does nothing.
                        override fun stop() {
                            presenter.removeUser(user)
                        }
                    }
                )
            }
        })

    }

    override fun showLoading() {
        // The keyboard is hidden even when the view is already gone.
        ZenUtils.hideKeyboard()
        view ?: return
        viewBinding.progressView?.visibility = View.VISIBLE
    }

    override fun hideLoading() {
        view ?: return
        viewBinding.progressView?.visibility = View.GONE
    }

    override fun showCreateUserError(error: CreateUserError) {
        view ?: return
        // Email problems are shown on the input layout. A connection error shows a snackbar only
        // when the host is a BaseActivity, and any other error type is ignored.
        when (error) {
            is CreateUserError.InvalidEmail -> {
                viewBinding.form.tilEmail.error = getString(R.string.addUser_invalidEmail)
                viewBinding.form.tilEmail.isErrorEnabled = true
            }
            is CreateUserError.UserAlreadyExists -> {
                viewBinding.form.tilEmail.error = getString(R.string.familyAccess_emailExists)
                viewBinding.form.tilEmail.isErrorEnabled = true
            }
            is CreateUserError.ConnectionError -> {
                val activity = activity
                if (activity is BaseActivity) {
                    activity.showSnackbar(
                        0,
                        getString(R.string.addUser_serverError),
                        null,
                        null
                    )
                }
            }
            else -> Unit
        }
    }

    override fun showUsers() {
        view ?: return
        // Empties the email field and moves focus off it to the list.
        viewBinding.form.etEmail.setText("")
        viewBinding.listUsers.requestFocus()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentFamilyUsersBinding.inflate(inflater, container, false)
        // The presenter starts here, before onViewCreated wires the views. A callback that arrives
        // in between finds view still null and returns early.
        presenter.onStart()
        return viewBinding.root
    }

    override fun onDestroyView() {
        // Releases the views; viewBinding must not be read after this point.
        binding = null
        super.onDestroyView()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                activity?.onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onPause() {
        super.onPause()
        ZenUtils.hideKeyboard()
    }

    override fun showMembers(users: List<FamilyUserVO>) {
        view ?: return

        // An empty list hides the list and shows the placeholder, and the adapter keeps its
        // previous rows in that case.
        if (users.isEmpty()) {
            viewBinding.listUsers.visibility = View.GONE
            viewBinding.tvPlaceholder.visibility = View.VISIBLE
        } else {
            viewBinding.listUsers.visibility = View.VISIBLE
            viewBinding.tvPlaceholder.visibility = View.GONE
            usersAdapter.setUsers(users)
        }

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (activity as? AppCompatActivity)?.let {
            it.setSupportActionBar(viewBinding.toolbar)
            it.supportActionBar?.setDisplayHomeAsUpEnabled(true)
        }


        // Any edit to the field clears an error shown by showCreateUserError.
        viewBinding.form.etEmail.addTextChangedListener(
            EmailErrorWatcher(viewBinding.form.tilEmail)
        )
        viewBinding.form.btnAdd.setOnClickListener {
            // Surrounding whitespace is trimmed before the presenter receives the address.
            presenter.onEmailEntered(viewBinding.form.etEmail.text.toString().trim())
        }

        viewBinding.listUsers.layoutManager = LinearLayoutManager(context)
        viewBinding.listUsers.adapter = usersAdapter

        viewBinding.tvDescriptionLink.setOnClickListener {
            ChatLauncher.openWithText(activity, "9")
        }
    }

    private class EmailErrorWatcher(private val inputLayout: TextInputLayout) : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            inputLayout.isErrorEnabled = false
            inputLayout.error = null
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    }

}
