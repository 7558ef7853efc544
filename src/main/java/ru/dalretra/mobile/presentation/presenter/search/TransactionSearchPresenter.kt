/*
 * Drives a transaction search screen through two coroutine pipelines: full searches that show
 * timeline sections, and suggestion lookups keyed by the typed string. Each pipeline keeps its
 * last input, its job and a cached result. Repeating the same input returns while the job is
 * active or replays the cache, a new input cancels the old job, and results for a stale input are
 * dropped. Paging chains onto the search job, and a progress animator shows or hides loading
 * around each search.
 */
package ru.dalretra.mobile.presentation.presenter.search

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import ru.dalretra.mobile.domain.interactor.search.SearchInteractor
import ru.dalretra.mobile.domain.interactor.search.SearchQuery
import ru.dalretra.mobile.domain.interactor.search.SearchResultCallback
import ru.dalretra.mobile.domain.interactor.timeline.TimelineSectionVO
import ru.dalretra.mobile.presentation.ProgressAnimator
import ru.dalretra.mobile.presentation.presenter.transactionsselection.TransactionsSelectionPresenterDelegate
import tableview.UpdateBatch
import delegates.weak as mutableWeak

class TransactionSearchPresenter(private val interactor: SearchInteractor,
                                 private val scope: CoroutineScope) : TransactionSearchInput, SearchResultCallback {
  /**
   * Sections from the last completed search for currentQuery, replayed when that query arrives
   * again with no job running.
   */
  private var cachedSearchResults: List<TimelineSectionVO>? = null
  private var currentQuery: SearchQuery? = null
  private var searchJob: Job? = null

  private var searchString: String = ""
  private var cachedStringResults: List<SearchQuery>? = null
  private var stringSearchJob: Job? = null
  /**
   * Last page passed to loadNextOperations; reset to 0 whenever a new query starts.
   */
  private var currentPage: Int = 0

  /**
   * Created on first access, so the delegate receives whatever view is set at that moment.
   */
  private val selectionPresenterDelegate: TransactionsSelectionPresenterDelegate by lazy {
    TransactionsSelectionPresenterDelegate(view, interactor, scope)
  }

  private val progressAnimator = ProgressAnimator(scope, object : ProgressAnimator.Listener {
    override fun onShow() {
      view?.showLoading()
    }

    override fun onHide() {
      view?.hideLoading()
    }
  })

  /**
   * Every use goes through a safe call because the delegate can yield null.
   */
  var view: SearchView? by mutableWeak()

  override fun getSelectionDelegate(): TransactionsSelectionPresenterDelegate = selectionPresenterDelegate

  private fun search(query: SearchQuery) {
    // The same query reuses the running job or the cached result
    if (query == currentQuery) {
      if (searchJob?.isActive == true) {
        return
      } else {
        cachedSearchResults?.let {
          showOperations(it)
          return
        }
      }
    } else {
      currentQuery = query
      currentPage = 0
    }
    // Cancels a still running search so only the newest query's job can deliver results.
    searchJob?.run { if (isActive) cancel() }
    searchJob = scope.launch {
      progressAnimator.start()
      val sections = interactor.search(query)
      progressAnimator.stop()
      // Results of an outdated query are dropped
      if (query == currentQuery) {
        cachedSearchResults = sections
        showOperations(sections)
      }
    }
  }

  private fun displayResults(sections: List<SearchQuery>) {
    if (sections.isNotEmpty()) {
      view?.showTransactions(sections)
    } else {
      view?.showResults()
    }
  }

  override fun onResults(data: List<Any?>, batch: UpdateBatch) {
    scope.launch {
      if (data.isNotEmpty()) {
        view?.showFilteredResults(data, batch)
      } else {
        view?.clearResults()
      }
    }
  }

  /**
   * Non-empty sections go to showSuggestions; an empty list clears the view instead.
   */
  fun showOperations(data: List<TimelineSectionVO>) {
    scope.launch {
      if (data.isNotEmpty()) {
        view?.showSuggestions(data)
      } else {
        view?.clearResults()
      }
    }
  }

  override fun loadNextOperations(page: Int) {
    // Repeated requests for the same page are ignored; after a new query resets currentPage to 0,
    // a request for page 0 is skipped and page 1 loads.
    if (page == currentPage) return
    currentPage = page
    // Wait for a still running search before loading more
    val previousJob = searchJob?.takeIf { it.isActive }
    // Replaces searchJob, so a repeated identical search finds this job active and returns early
    // until history has loaded.
    searchJob = scope.launch {
      previousJob?.join()
      interactor.loadHistory()
    }
  }

  override fun onDestroy() {
    interactor.dispose()
  }

  override fun onSearchStringChanged(searchString: String) {
    // Empty input skips the suggestion pipeline and leaves the stored string and its cache
    // untouched.
    if (searchString.isEmpty()) {
      view?.showResults()
      return
    }
    if (searchString == this.searchString) {
      if (stringSearchJob?.isActive == true) {
        return
      } else {
        cachedStringResults?.let {
          displayResults(it)
          return
        }
      }
    } else this.searchString = searchString

    stringSearchJob?.run { if (isActive) cancel() }
    stringSearchJob = scope.launch {
      val sections = interactor.suggest(searchString)
      // Compares the captured argument with the field, dropping suggestions for a string that has
      // since been replaced.
      if (searchString == this@TransactionSearchPresenter.searchString) {
        cachedStringResults = sections
        displayResults(sections)
      }
    }
  }

  override fun onSearchTextChanged(searchString: String) {
    if (searchString.isEmpty()) {
      view?.showResults()
      return
    }
    // Wraps the text in a SearchQuery and sends it down the same path as onSearchQueryChanged.
    val query = SearchQuery(searchString)
    search(query)
  }

  override fun onSearchQueryChanged(query: SearchQuery) {
    search(query)
  }
}
