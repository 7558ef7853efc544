/*
 * A fragment that, for one transaction id, lists matching operations and candidate accounts and
 * forwards taps on either to the presenter. The order matters: newInstance stores the id, onCreate
 * injects dependencies, takes the presenter and passes it the id, and onCreateView wires the
 * lists. The presenter then calls showAccounts and showTransfers to fill the lists, and
 * showTransferResult to open the edit screen.
 */
package bindings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import app.binding2.MakeTransferBinding
import inject.PresenterProvider
import javax.inject.Inject
import ru.dalretra.android.R
import ru.dalretra.android.DalreTra
import ru.dalretra.android.activities.EditActivity
import ru.dalretra.android.fragments.ZenFragment
import ru.dalretra.android.presentation.subcomponents.MakeTransferModule
import ru.dalretra.android.tableobjects.MoneyObject
import ru.dalretra.android.tableobjects.Transaction
import ru.dalretra.mobile.domain.interactor.maketransfer.AccountVO
import ru.dalretra.mobile.domain.interactor.maketransfer.TransactionVO
import ru.dalretra.mobile.presentation.presenter.maketransfer.MakeTransferActions
import ru.dalretra.mobile.presentation.presenter.maketransfer.MakeTransferView

class SyncTask : ZenFragment(), MakeTransferView {

    @Inject
    lateinit var presenterProvider: PresenterProvider<*>
    /**
     * Taken from presenterProvider in onCreate and cast there; it must not be used before that.
     */
    lateinit var presenter: MakeTransferActions

    /**
     * Read from the "transaction" argument in onCreate; it is null when that argument is missing.
     */
    private var transactionId: String? = null

    /**
     * Both adapters live as long as the fragment, so they outlast its views and are attached again
     * in each onCreateView.
     */
    private val operationsAdapter: OperationsAdapter =
        OperationsAdapter(object : OperationsAdapter.OnOperationClickListener {
            override fun onOperationClick(operation: TransactionVO) {
                presenter.onAccountSelected(operation)
            }
        })
    private val accountsAdapter: AccountsAdapter = AccountsAdapter(object : AccountsAdapter.OnAccountClickListener {
        override fun onAccountClick(account: AccountVO) {
            presenter.onTransferSelected(account)
        }
    })

    override fun showTransferResult(transactionId: String, account: AccountVO) {
        val transaction = Transaction(transactionId)
        // The chosen account fills the opposite side: an income transaction gets it as the outcome
        // account, any other direction as the income account.
        if (transaction.direction == MoneyObject.Direction.income) {
            transaction.outcomeAccount = account.id
        } else {
            transaction.incomeAccount = account.id
        }
        val activity = activity
        if (activity != null) {
            // Started from the activity with request code 7500, so the result goes to the
            // activity. Nothing starts if the fragment is detached.
            activity.startActivityForResult(
                EditActivity.createIntentForTableFull(activity, transaction, Transaction::class.java, true),
                7500
            )
        }
        // After the edit screen is launched, this calls the activity's back press.
        showProgress()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(false)
        // Injection must run before presenterProvider is read on the next line.
        DalreTra.getAppComponent().createTransactionEditor(MakeTransferModule(this, lifecycleScope))
            .inject(this)
        presenter = presenterProvider.get() as MakeTransferActions
        val arguments = arguments
        transactionId = arguments?.getString("transaction")
        // The presenter receives the id through onQueryChanged only when the id is present.
        transactionId?.let(presenter::onQueryChanged)
    }

    override fun showProgress() {
        val activity = activity
        if (activity != null) {
            activity.onBackPressed()
        }
    }

    /**
     * Non-null only between onCreateView and onDestroyView.
     */
    private var binding: MakeTransferBinding? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = MakeTransferBinding.inflate(inflater, container, false)
        binding!!.operationsList.layoutManager = LinearLayoutManager(context)
        binding!!.operationsList.adapter = operationsAdapter
        // The title reads "transfer from account" for income and "transfer to account" otherwise,
        // using a Transaction built from the stored id.
        if (Transaction(transactionId).direction == MoneyObject.Direction.income) {
            binding!!.accountsTitleText.setText(getString(R.string.makeTransfer_transferFromAccount))
        } else {
            binding!!.accountsTitleText.setText(getString(R.string.makeTransfer_transferToAccount))
        }
        binding!!.accountsList.layoutManager = LinearLayoutManager(context)
        binding!!.accountsList.adapter = accountsAdapter
        // The operations section stays hidden until showTransfers gets a non-empty list.
        binding!!.operationsView.visibility = View.GONE
        return binding!!.root
    }

    override fun onDestroyView() {
        binding = null
        super.onDestroyView()
    }

    override fun showAccounts(accounts: List<AccountVO>) {
        accountsAdapter.setItems(accounts)
    }

    /**
     * Must be called only while the view exists, because binding is dereferenced with !!. An empty
     * list hides the section and leaves the adapter's old items in place.
     */
    override fun showTransfers(operations: List<TransactionVO>) {
        if (operations.isEmpty()) {
            binding!!.operationsView.visibility = View.GONE
        } else {
            binding!!.operationsView.visibility = View.VISIBLE
            operationsAdapter.setOperations(operations)
        }
    }

    companion object {
        /**
         * The id goes under the "transaction" key that onCreate reads back.
         */
        fun newInstance(transaction: String): SyncTask {
            val fragment = SyncTask()

            val args = Bundle()
            args.putString("transaction", transaction)
            fragment.arguments = args

            return fragment
        }
    }

}
