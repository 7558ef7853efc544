/*
 * Shows the planned operations of a reminder and a list of suggested transactions, and passes row
 * clicks and the close button to a LinkTransactionPresenter. In onCreate the fragment injects
 * itself through the app component, takes a presenter from the provider and reads the reminder
 * marker from its arguments. onViewCreated then sends that marker to the presenter through
 * onQueryChanged. The presenter answers through the view interface: showTransactions fills the
 * planned list, showSuggestions fills or hides the suggestions list, setLoading toggles the link
 * button, and showEmptyState closes the screen. Those callbacks use binding!!, so they throw
 * unless they come between onCreateView and onDestroyView.
 */
package ru.dalretra.android.presentation.view.linktransaction

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager

import inject.PresenterProvider
import app.binding2.FragmentLinkTransactionBinding
import javax.inject.Inject
import ru.dalretra.android.DalreTra
import ru.dalretra.android.fragments.BaseZenFragment
import ru.dalretra.android.presentation.subcomponents.LinkTransactionModule
import ru.dalretra.mobile.domain.service.transactions.moneyobjects.TimelineTransaction
import ru.dalretra.mobile.presentation.presenter.linktransaction.LinkTransactionPresenter
import ru.dalretra.mobile.presentation.presenter.linktransaction.LinkTransactionView as ZmLinkTransactionView

/**
 * Вью для отображения списка транзакций, для выбора дубля.
 */
class LinkTransactionView :
  BaseZenFragment(),
  ZmLinkTransactionView {
  
  /**
   * Stays null if the arguments lack the key, and then no query is sent to the presenter.
   */
  private var reminderMarker: String? = null
  
  /** Провайдер презентера */
  @Inject
  lateinit var presenterProvider: PresenterProvider<LinkTransactionPresenter>
  /**
   * Holds a value only from onCreateView until onDestroyView, so the view is not kept after it is
   * destroyed.
   */
  private var binding: FragmentLinkTransactionBinding? = null
  
  /** Презентер */
  lateinit var presenter: LinkTransactionPresenter
  
  /** Адаптер для списка запланированных транзакций */
  private val plannedOperationsAdapter: OperationsAdapter =
    OperationsAdapter(object : OperationsAdapter.OperationListener{
      // A click in the planned list is reported as a deselection.
      override fun onOperationClick(operation: TimelineTransaction) {
        presenter.onTransactionDeselected(operation)
      }
    })

  /** Адаптер для списка транзакций */
  private val operationsAdapter: OperationsAdapter =
    OperationsAdapter(object : OperationsAdapter.OperationListener{
      // A click in the suggestions list is reported as a selection.
      override fun onOperationClick(operation: TimelineTransaction) {
        presenter.onTransactionSelected(operation)
      }
    })
  
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setHasOptionsMenu(false)
    // Injection has to run before presenterProvider.get() below, because the lateinit provider is
    // set only by inject; the module receives this fragment and its lifecycleScope.
    DalreTra.getAppComponent()
      .createPlanListScreen(LinkTransactionModule(this, lifecycleScope))
      .inject(this)
    
    presenter = presenterProvider.get()
    reminderMarker = arguments?.getString(REMINDER_MARKER)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    // The marker is sent to the presenter as the query once the view is there to show its answer
    // (when the lookups end before they suspend, the answer comes within this call).
    reminderMarker?.let {
      presenter.onQueryChanged(it)
    }
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View {
    binding= FragmentLinkTransactionBinding.inflate(
      inflater, container, false
    ).apply {
      operationsList.layoutManager = LinearLayoutManager(context)
      operationsList.adapter = operationsAdapter
      // The suggestions list and its empty text both start hidden, and showSuggestions decides
      // which one appears.
      operationsList.isVisible = false
      plannedList.layoutManager = LinearLayoutManager(context)
      plannedList.adapter = plannedOperationsAdapter
      noOperationsText.isVisible = false
      linkButton.isVisible = false
      // The link button does nothing but ask the presenter to close.
      linkButton.setOnClickListener {
        presenter.onClose()
      }
    }
    return binding!!.root
  }

  override fun onDestroyView() {
    super.onDestroyView()
    binding = null
  }

  override fun showTransactions(plannedOperations: List<TimelineTransaction>) {
    plannedOperationsAdapter.setOperations(plannedOperations)
  }

  override fun setLoading(isLoading: Boolean) {
    if(isLoading) binding!!.linkButton.isVisible = true
    else binding!!.linkButton.isVisible = false
  }

  override fun showSuggestions(operations: List<TimelineTransaction>) {
    // With an empty result the adapter is not updated, so it keeps its previous rows behind the
    // hidden list.
    if(operations.isEmpty()){
      binding!!.operationsList.isVisible = false
      binding!!.noOperationsText.isVisible = true
    } else {
      binding!!.noOperationsText.isVisible = false
      binding!!.operationsList.isVisible = true
      operationsAdapter.setOperations(operations)
    }
  }

  override fun showEmptyState() {
    // Closes the host through a back press, and does nothing when the fragment has no activity.
    activity?.onBackPressed()
  }
  
  companion object {
    private const val REMINDER_MARKER = "reminderMarker"
    
    /**
     * Создаем новый экземпляр фрагмента.
     */
    fun newInstance(reminderMarkerId: String): LinkTransactionView = LinkTransactionView().apply {
      // Uses the same key that onCreate reads back.
      arguments = Bundle().apply { putString(REMINDER_MARKER, reminderMarkerId) }
    }
  }
}
