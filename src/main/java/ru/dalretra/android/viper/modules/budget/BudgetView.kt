/*
 * Shows the budget rows of one period per page in a cyclic ViewPager, which loops through its
 * pages, and keeps a three-slot window of loaded lists (mPages) around the current page mPage.
 * Three pager adapters render the same window: a plain list, an editable list, and a table used in
 * landscape. showItems picks among them by orientation and edit mode. When the user settles on a
 * page, settlePage calls onPageSelected, which shifts the window and asks the presenter for the
 * new period. The presenter then pushes rows back through showItems. A collapsible warning panel
 * with a mail link shares the layout.
 */
package ru.dalretra.android.viper.modules.budget

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TableLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import android.animation.Animator
import android.animation.AnimatorListenerAdapter as AnimationListener
import android.animation.ObjectAnimator as PropertyAnimator
import ru.dalretra.android.viper.modules.budget.adapters.EditRecyclerViewAdapter as BudgetAdapter
import ru.dalretra.android.viper.modules.budget.adapters.TableLayoutAdapter as BudgetDetailsBinder
import ru.dalretra.android.viper.modules.budget.adapters.RestRecyclerViewAdapter as ListPageAdapter
import app.subscribelock.SubscribeLockFragment as StartupDialog
import mvp.MvpFragment
import mvp.Presenter
import ru.dalretra.android.R
import ru.dalretra.android.DalreTra
import ru.dalretra.android.adapters.CyclicPagerAdapter
import ru.dalretra.android.support.DialogButtonListener as ConfirmCallback
import ru.dalretra.android.support.SessionCache
import ru.dalretra.android.support.ZenUtils
import ru.dalretra.android.viper.domain.budget.BudgetService
import ru.dalretra.android.viper.domain.budget.BudgetService.BudgetVO
import ru.dalretra.android.viper.modules.budget.views.MonthView
import ru.dalretra.mobile.domain.service.transactions.ManagedObjectContextFactory
import ru.dalretra.mobile.domain.service.transactions.predicatefactory.BudgetRowOperationsPredicateFactory
import io.reactivex.android.schedulers.AndroidSchedulers as SchedulerProvider
import ru.dalretra.android.zenplugin.ZenPluginManager as WorkerThread
import java.lang.ref.WeakReference

class BudgetView : MvpFragment<BudgetViewOutput>(), BudgetView2 {
	/**
	 * Unchecked cast of output, which attachOutput assigns; it throws if output holds some other
	 * type.
	 */
	internal fun getPresenter() = output as BudgetViewOutput
	/**
	 * JvmName is required because this property's default getter would be named getPresenter and
	 * clash with the function above on the JVM.
	 */
	@get:JvmName("presenterOutput") private val presenter get() = getPresenter()
	// the pending edit popup, run when the presenter hands the budget back (BudgetViewInjectClosure)
	internal var monthClickListener: ((BudgetVO) -> Unit)? = null
	/**
	 * All three adapters are created in onCreate, so showItems must not run before onCreate.
	 */
	private lateinit var mAdapter: CyclicPagerAdapter
	private lateinit var mEditAdapter: CyclicPagerAdapter
	private lateinit var mDetailAdapter: CyclicPagerAdapter
	internal var mPager: ViewPager? = null
	private var mMonthView: MonthView? = null
	private var mWarning: View? = null
	/**
	 * Slot 0 holds page mPage-1, slot 1 holds mPage and slot 2 holds mPage+1; a null slot has not
	 * been loaded yet.
	 */
	internal val mPages = arrayOfNulls<MutableList<BudgetVO>>(3)
	/**
	 * Absolute index of the current page in the cyclic pager, not an index into mPages.
	 */
	internal var mPage = 0
	/**
	 * Keyed by absolute pager index and filled by the edit adapter's attachPage; the save item
	 * invokes the entry for mPage.
	 */
	internal var mCallbacks = HashMap<Int, () -> Unit>()
	private var mLandscape = false
	private var mEditing = false
	/**
	 * Titles kept here until the month view exists.
	 */
	private var mTitles: List<String>? = null
	internal var mClick: ((Int) -> Unit)? = null

	override fun attachOutput(presenter: Presenter?) {
		// Any presenter other than BudgetPresenter is stored as-is, with no view or router wiring;
		// a null presenter makes this method build a new BudgetPresenter.
		if (presenter != null && presenter !is BudgetPresenter) {
			output = presenter
			return
		}

		// The router's closure gets only a weak reference, so it holds no strong reference to this
		// fragment.
		val reference = WeakReference(this)
		val budgetPresenter = presenter as? BudgetPresenter ?: run {
			val preferences = DalreTra.getAppComponent().getReportPreferences()
			val strings = DalreTra.getAppComponent().getPresenterFactory()
			val repository = DalreTra.getAppComponent().getPluginRepository()
			val newPresenter = BudgetPresenter(preferences, strings)
			val service = BudgetService(preferences)
			val eventBus = DalreTra.getEventBus()
			val contextFactory = ManagedObjectContextFactory(repository)
			val predicateFactory = BudgetRowOperationsPredicateFactory(contextFactory)
			val mainScheduler = SchedulerProvider.mainThread()
			// The interactor works on the plugin handler's looper and delivers results on the main
			// thread.
			val backgroundScheduler = SchedulerProvider.from(WorkerThread.getPluginHandler().looper)
			newPresenter.interactor =
				BudgetInteractor2(newPresenter, service, eventBus, predicateFactory, mainScheduler, backgroundScheduler, DalreTra.getAppComponent().getPreferences())

			newPresenter
		}
		budgetPresenter.setView(this)
		// activity!! throws if this runs while the fragment is detached.
		budgetPresenter.router = BudgetRouter(activity!!, BudgetViewInjectClosure(reference))
		output = budgetPresenter
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		// Rotation is allowed by default; setEditable locks portrait while editing.
		hostActivity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
		setTitleText(ZenUtils.getString(R.string.screen_budget))
		mAdapter = CyclicPagerAdapter().also {
			it.setPageCallbacks(object : CyclicPagerAdapter.PageCallbacks {
				override fun attachPage(parent: ViewPager, view: View, index: Int) {
					// Pages outside the window are left unbound; a window slot that is still null
					// yields a null adapter, so the page shows no rows.
					pageIndexOf(index)?.let {
						(view as RecyclerView).swapAdapter(mPages[it]?.let {
							ListPageAdapter(it, BudgetViewOnCreateOnBindViewClosure1x1(this@BudgetView, index))
						}, false)
					}
				}

				override fun movePage(parent: ViewPager, index: Int, offset: Float, top: Int) {
					updateMonthOffset(index, offset, top)
				}

				override fun settlePage(parent: ViewPager, index: Int) {
					onPageSelected(index)
				}

				override fun newPage(parent: ViewPager): View {
					return newRecyclerPage(parent)
				}
			})
		}

		// Edit adapter: it reuses the page's existing BudgetAdapter when it can. If updateData
		// reports true, the method returns early and does not re-register the save callback for
		// this index.
		mEditAdapter = CyclicPagerAdapter().also {
			it.setPageCallbacks(object : CyclicPagerAdapter.PageCallbacks {
				override fun attachPage(parent: ViewPager, view: View, index: Int) {
					pageIndexOf(index)?.let {
						val recycler = view as RecyclerView
						// An unloaded slot binds as an empty list, so the edit adapter never
						// receives null.
						val list = mPages[it] ?: mutableListOf<BudgetVO>()
						val touch = BudgetViewOnCreateOnBindViewListenerClosure2x1(this@BudgetView, index)
						val copy = BudgetViewOnCreateOnBindViewCopyListenerClosure2x1(this@BudgetView)
						var adapter = recycler.adapter as? BudgetAdapter
						if (adapter != null) {
							adapter.listener = touch
							adapter.copyListener = copy
							if (adapter.updateData(list, recycler)) {
								return
							}
						} else {
							adapter = BudgetAdapter()
						}

						adapter.items = list
						adapter.listener = touch
						adapter.copyListener = copy
						// The adapter is swapped only when it is new; a reused one is only
						// refreshed.
						if (recycler.adapter != adapter) {
							recycler.swapAdapter(adapter, false)
						} else {
							adapter.refresh()
						}

						// The save action looks this callback up by page index.
						mCallbacks[index] = BudgetViewOnCreateOnBindViewClosure2x1(adapter)
					}
				}

				override fun movePage(parent: ViewPager, index: Int, offset: Float, top: Int) {
					updateMonthOffset(index, offset, top)
				}

				override fun settlePage(parent: ViewPager, index: Int) {
					// Hides the keyboard left open from a field on the previous page.
					ZenUtils.hideKeyboard()
					onPageSelected(index)
				}

				override fun newPage(parent: ViewPager): View {
					val view = newRecyclerPage(parent)
					// Bottom padding with clipToPadding off lets the last row scroll clear of the
					// padding area.
					view.setPaddingRelative(0, 0, 0, ZenUtils.getDimensionPixelSize(R.dimen.bottom_padding))
					view.clipToPadding = false
					return view
				}
			})
		}

		mDetailAdapter = CyclicPagerAdapter().also {
			it.setPageCallbacks(object : CyclicPagerAdapter.PageCallbacks {
				override fun attachPage(parent: ViewPager, view: View, index: Int) {
					pageIndexOf(index)?.let {
						val layout = view.findViewById<View>(R.id.table_layout) as TableLayout
						val list = mPages[it]
						val binder = BudgetDetailsBinder.getAdapter(layout)
						// The list may be null while the slot is unloaded.
						binder.items = list
						binder.listener = (BudgetViewOnCreateOnBindViewClosure3x1(this@BudgetView, index))
					}
				}

				override fun movePage(parent: ViewPager, index: Int, offset: Float, top: Int) {
					updateMonthOffset(index, offset, top)
				}

				override fun settlePage(parent: ViewPager, index: Int) {
					onPageSelected(index)
				}

				override fun newPage(parent: ViewPager): View {
					return ZenUtils.inflateLayout(R.layout.budget_details_view, parent)
				}
			})
		}
	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		val view = inflater.inflate(R.layout.budget_fragment, container, false)
		setupWarning(view)
		mPager = view.findViewById<View>(R.id.view_pager) as ViewPager

		mMonthView = (view.findViewById<View>(R.id.month_view) as MonthView).also {
			// The presenter sends the titles from onCreate, before this view exists.
			it.titles = mTitles
			// month is an offset relative to the current page: with mPage 5, a month of -1 selects
			// page 4 with animation.
			it.onMonthClickListener = { month: Int ->
				(mPager?.adapter as? CyclicPagerAdapter)?.selectPageAnimated(mPage + month, true)
			}
		}

		mWarning = view.findViewById(R.id.viewWarning)
		// The back press is consumed only while editing; otherwise it falls through.
		setBackPressHandler {
			if (mEditing) {
				cancelEditing()
				true
			} else {
				false
			}
		}
		// Any orientation other than portrait, including undefined, counts as landscape.
		mLandscape = resources.configuration.orientation != Configuration.ORIENTATION_PORTRAIT
		return view
	}

	override fun onStart() {
		super.onStart()
		// Runs on every onStart, not only on the first.
		StartupDialog.show(this, false, false, null)
	}

	override fun populateMenu(menu: Menu, inflater: MenuInflater) {
		// The menu is inflated only while empty, then item visibility is synced to the edit flag.
		if (menu.size() == 0) {
			inflater.inflate(R.menu.budget_menu, menu)
			updateMenuItems()
		}
	}

	/**
	 * Hides the warning panel.
	 */
	override fun hideProgress() {
		mWarning?.visibility = View.GONE
	}

	/**
	 * Clears the window so the next showItems calls reload every slot and attach the adapter that
	 * matches the new mode.
	 */
	override fun setEditable(editable: Boolean) {
		mEditing = editable
		mPages[0] = null
		mPages[1] = null
		mPages[2] = null
		activity?.requestedOrientation = if (mEditing) ActivityInfo.SCREEN_ORIENTATION_PORTRAIT else ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
		updateMenuItems()
		(activity as? AppCompatActivity)?.supportActionBar?.setDisplayHomeAsUpEnabled(!mEditing)
	}

	override fun showEmptyState() {
		// The dialog's choice goes to the presenter as setCopyEnabled: false for the negative
		// button, true for the positive.
		ZenUtils.createConfirmDialog(R.string.budget_confirmChanges, R.string.confirm_dont_save, R.string.confirm_save, object : ConfirmCallback {
			override fun onNegative() {
				presenter.setCopyEnabled(false)
			}

			override fun onPositive() {
				presenter.setCopyEnabled(true)
			}
		})
	}

	override fun dismiss() {
		// Makes the warning panel visible again.
		mWarning?.visibility = View.VISIBLE
	}

	override fun showTotals(months: List<String>) {
		mTitles = months
		mMonthView?.titles = months
	}

	override fun showTitle(page: Int) {
		// mPage is set before the pager moves, so if the adapter reports this page back,
		// onPageSelected sees no change and does not notify the presenter.
		mPage = page
		(mPager?.adapter as? CyclicPagerAdapter)?.selectPage(page)
	}
	// UTILS
	/**
	 * Создает список с прокруткой
	 */
	internal fun newRecyclerPage(pager: ViewPager): RecyclerView {
		val recycler = ZenUtils.inflateLayout(R.layout.recycler_view, pager) as RecyclerView
		val context = pager.context
		recycler.layoutManager = LinearLayoutManager(context)
		// Layout params are replaced so the page fills the pager.
		recycler.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
		return recycler
	}

	/**
	 * Индекс страницы в mPages (0..2) относительно текущей или null
	 */
	internal fun pageIndexOf(index: Int): Int? {
		// With mPage 10, index 9 maps to slot 0, index 10 to 1 and index 11 to 2; index 12 gives 3
		// and returns null.
		val page = index - (mPage - 1)
		return if (page in 0..2) page else null
	}

	internal fun updateMonthOffset(index: Int, offset: Float, top: Int) {
		var offsetLocal = offset
		// Offsets of neighbour pages are moved by one so the month view gets one continuous value:
		// with mPage 5, index 4 at offset 0.3 gives -0.7. Pages further away are ignored.
		if (index == mPage) {
		} else if (index == mPage - 1) {
			offsetLocal -= 1f
		} else if (index == mPage + 1) {
			offsetLocal += 1f
		} else {
			return
		}

		mMonthView?.offset = offsetLocal
	}

	internal fun onPageSelected(page: Int) {
		// Settling on the current page again changes nothing and sends no request.
		if (mPage == page) {
			return
		}
		// Shift the window by one slot toward the new page and drop the slot that falls off the
		// far edge; the freed slot is null until showItems fills it. A jump of more than one page
		// clears the whole window.
		if (Math.abs(page - mPage) > 1) {
			// Example: going from page 5 to 8 clears every slot, while going from 5 to 6 moves
			// slot 1 into 0 and slot 2 into 1.
			mPages[0] = null
			mPages[1] = null
			mPages[2] = null
		} else if (mPage < page) {
			mPages[0] = mPages[1]
			mPages[1] = mPages[2]
			mPages[2] = null
		} else {
			mPages[2] = mPages[1]
			mPages[1] = mPages[0]
			mPages[0] = null
		}
		mPage = page
		// The presenter is told only after mPage and the window are updated, so showItems for the
		// new page maps to the right slots.
		presenter.onPeriodChanged(page)
	}

	private fun cancelEditing() {
		ZenUtils.hideKeyboard()
		// Cancelling an edit through the back key reaches the presenter as onError.
		presenter.onError()
	}

	private fun updateMenuItems() {
		// Before the menu exists, optionsMenu is null and nothing changes; populateMenu syncs
		// again once it is inflated.
		optionsMenu?.findItem(R.id.edit_item)?.isVisible = !mEditing
		optionsMenu?.findItem(R.id.save_item)?.isVisible = mEditing
	}

	override fun onOptionsItemSelected(item: MenuItem): Boolean {
		if (item.itemId == R.id.edit_item) {
			// The edit item reaches the presenter only when SessionCache reports that a sync is
			// needed.
			if (SessionCache.needsSync()) {
				presenter.onBack()
			}
		} else if (item.itemId == R.id.save_item) {
			ZenUtils.hideKeyboard()
			// Commits the current page's edits through its registered callback, if there is one,
			// before the presenter's onStart.
			mCallbacks[mPage]?.invoke()

			presenter.onStart()
		}

		// Every item counts as handled.
		return true
	}

	override fun onConfigurationChanged(newConfig: Configuration) {
		super.onConfigurationChanged(newConfig)
		ZenUtils.applyLocale(hostActivity)
		// Slots are cleared because the table and list adapters bind differently; the presenter
		// gets the landscape flag through both setRefreshing and setEditMode.
		mLandscape = newConfig.orientation != Configuration.ORIENTATION_PORTRAIT
		mPages[0] = null
		mPages[1] = null
		mPages[2] = null
		(activity as? AppCompatActivity)?.supportActionBar?.let {
			if (mLandscape) {
				it.hide()
			} else {
				it.show()
			}
		}

		presenter.setRefreshing(mLandscape)
		presenter.setEditMode(mLandscape)
	}

	override fun showItems(items: MutableList<BudgetVO>?, page: Int, refreshing: Boolean) {
		// Rows for pages outside the window are dropped.
		pageIndexOf(page)?.let {
			// A null result for a slot that is already empty is ignored; otherwise the slot is
			// overwritten, even with null.
			if (mPages[it] != null || items != null) {
				mPages[it] = items
				mPager?.let {
					var adapter: CyclicPagerAdapter
					// Landscape always uses the table adapter; portrait uses the edit or plain
					// list adapter according to mEditing.
					if (mLandscape) {
						adapter = mDetailAdapter
					} else {
						adapter = if (mEditing) mEditAdapter else mAdapter
					}

					// A newly chosen adapter is first pointed at mPage and then attached; the
					// adapter already in place only refreshes the changed page.
					if (it.adapter != adapter) {
						adapter.selectPage(mPage)
						adapter.setViewPager(it)
					} else {
						adapter.updatePage(page)
					}
				}
			}
		}
	}

	override fun showError() {
		// Shows the short toast with the budget_copied text.
		ZenUtils.showPlainToast(ZenUtils.getString(R.string.budget_copied), Toast.LENGTH_SHORT)
	}

	/**
	 * Настраивает панель предупреждения
	 */
	private fun setupWarning(view: View) {
		view.findViewById<TextView>(R.id.tvWarningTitle).text = resources.getString(R.string.budget_warningTitle)
		val tvMessage = view.findViewById<TextView>(R.id.tvWarningText)
		val email = resources.getString(R.string.email_address)
		val message = resources.getString(R.string.budget_warningMessage)
		// The link span covers email.length characters, starting where the literal prefix first
		// occurs in the message.
		val pos = message.indexOf("support@")
		val spannable = SpannableString(message)
		spannable.setSpan(object : ClickableSpan() {
			override fun onClick(view: View) {
				sendEmail(email)
			}

			override fun updateDrawState(ds: TextPaint) {
				// Draws the link in the button link colour and a medium typeface, without the
				// default underline styling.
				ds.color = ContextCompat.getColor(requireContext(), R.color.button_link)
				ds.typeface = ZenUtils.loadTypeface("roboto_medium")
			}
		}, pos, pos + email.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
		tvMessage.text = spannable
		view.findViewById<Button>(R.id.btnWarningMail).setOnClickListener { sendEmail(email) }
		view.findViewById<Button>(R.id.btnWarningClose).setOnClickListener { presenter.onRetry() }
		// Tapping the panel expands it; showWarning and hideWarning then swap this listener on
		// each toggle.
		view.findViewById<View>(R.id.viewWarning).setOnClickListener { showWarning(true) }
	}

	private fun hideWarning(animated: Boolean) {
		// Collapses the panel and re-arms the tap to expand it.
		val v = view?.findViewById<View>(R.id.viewWarning) ?: return
		v.setOnClickListener { showWarning(true) }
		val tvMessage = view?.findViewById<TextView>(R.id.tvWarningText) ?: return
		if (tvMessage.movementMethod != null) {
			// Without a movement method the address span stops reacting to taps while collapsed.
			tvMessage.movementMethod = null
		}

		animateMaxLines(tvMessage)
		if (animated) {
			view?.findViewById<View>(R.id.ivWarningIcon)?.apply {
				rotation = 180f
				animate().rotation(0f).setDuration(150L).start()
			}
			view?.findViewById<View>(R.id.btnWarningMail)?.apply {
				// The listeners passed here run when the fade ends; the fades last 150 ms.
				animate().alpha(0f).setDuration(150L).setListener(HideOnAnimationEndListenerA(this)).start()
			}
			view?.findViewById<View>(R.id.btnWarningClose)?.apply {
				animate().alpha(0f).setDuration(150L).setListener(HideOnAnimationEndListenerB(this)).start()
			}
		} else {
			view?.findViewById<View>(R.id.ivWarningIcon)?.rotation = 0f
			view?.findViewById<View>(R.id.ivWarningIcon)?.rotation = 180f
			view?.findViewById<View>(R.id.btnWarningMail)?.visibility = View.GONE
			view?.findViewById<View>(R.id.btnWarningClose)?.visibility = View.GONE
		}
	}

	private fun showWarning(animated: Boolean) {
		val v = view?.findViewById<View>(R.id.viewWarning) ?: return
		// Expands the panel: the next tap collapses it, and the link movement method makes the
		// address span clickable.
		v.setOnClickListener { hideWarning(true) }
		val tvMessage = view?.findViewById<TextView>(R.id.tvWarningText) ?: return
		if (tvMessage.movementMethod !is LinkMovementMethod) {
			tvMessage.movementMethod = LinkMovementMethod.getInstance()
		}

		animateMaxLines(tvMessage)
		if (animated) {
			view?.findViewById<View>(R.id.ivWarningIcon)?.apply {
				rotation = 0f
				animate().rotation(180f).setDuration(150L).start()
			}
			view?.findViewById<View>(R.id.btnWarningMail)?.apply {
				// Buttons start transparent and visible so the fade-in shows; clearing the
				// listener keeps any hide listener set by hideWarning from firing.
				alpha = 0f
				visibility = View.VISIBLE
				animate().alpha(1f).setDuration(150L).setListener(null).start()
			}
			view?.findViewById<View>(R.id.btnWarningClose)?.apply {
				alpha = 0f
				visibility = View.VISIBLE
				animate().alpha(1f).setDuration(150L).setListener(null).start()
			}
		} else {
			view?.findViewById<View>(R.id.ivWarningIcon)?.rotation = 180f
			view?.findViewById<View>(R.id.btnWarningMail)?.apply {
				alpha = 1f
				visibility = View.VISIBLE
			}
			view?.findViewById<View>(R.id.btnWarningClose)?.apply {
				alpha = 1f
				visibility = View.VISIBLE
			}
		}
	}

	/**
	 * Отправляет письмо по указанному адресу
	 */
	internal fun sendEmail(email: CharSequence) {
		val intent = Intent(Intent.ACTION_SENDTO)
		val subject = resources.getString(R.string.screen_budget);
		// The subject is URI-encoded inside the mailto data and also passed as an extra.
		intent.data = Uri.parse("mailto:" + email + "?subject=" + Uri.encode(subject))
		intent.putExtra(Intent.EXTRA_SUBJECT, subject)
		startActivity(intent)
	}

	/**
	 * Анимирует текст предупреждения
	 */
	private fun animateMaxLines(view: TextView) {
		// A maxLines of exactly 3 means collapsed, so the text grows to its full lineCount; any
		// other value collapses it back to 3.
		val expand = view.maxLines == 3
		val animator = PropertyAnimator.ofInt(view, "maxLines", if (expand) view.lineCount else 3)
		animator.duration = 200L
		// The bottom space becomes 88 dp when expanded or 13 dp when collapsed; both it and the
		// gradient change only when the 200 ms animation ends.
		val height = if (expand) ZenUtils.dpToPx(88f) else ZenUtils.dpToPx(13f)
		animator.addListener(object : AnimationListener() {
			override fun onAnimationEnd(a: Animator) {
				this@BudgetView.view?.findViewById<View>(R.id.ivWarningGradient)?.visibility = if (expand) View.GONE else View.VISIBLE
				this@BudgetView.view?.findViewById<View>(R.id.bottom_space)?.layoutParams?.height = height
			}
		})
		animator.start()
	}

	override fun isLandscape(): Boolean {
		// Reflects the last onCreateView or configuration change.
		return mLandscape
	}
}
