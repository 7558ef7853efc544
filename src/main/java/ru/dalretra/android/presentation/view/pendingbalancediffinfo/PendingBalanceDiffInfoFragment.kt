/*
 * Explains why an account's balance differs from a pending balance and lets the user choose how
 * such differences are corrected. onCreate reads the arguments built by the two companion
 * factories, and onCreateView fills the correction-option and reason lists. onViewCreated then
 * wires one of two modes: a save button that writes the chosen type to the stored account, or
 * immediate forwarding of each selection to a host implementing CorrectionTypeListener. A send-log
 * section appears only when a serialized diff was passed.
 */
package ru.dalretra.android.presentation.view.pendingbalancediffinfo

import android.animation.Animator
import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import app.binding2.PendingBalanceDiffInfoBinding
import ru.dalretra.android.R
import ru.dalretra.android.fragments.BaseZenFragment
import ru.dalretra.android.infrastructure.db.RepositoryImpl
import ru.dalretra.android.presentation.view.sendpluginlog.SendPluginLogActivity
import ru.dalretra.android.presentation.view.utils.OptionsAdapter
import ru.dalretra.android.support.EmptyAnimatorListener
import ru.dalretra.android.support.SessionCache
import ru.dalretra.android.support.ViewAnimations
import ru.dalretra.android.support.ZenUtils
import ru.dalretra.android.tableobjects.Account
import ru.dalretra.android.widget.CustomTypefaceSpan
import ru.dalretra.mobile.domain.model.FetchRequest
import ru.dalretra.mobile.domain.model.ManagedObjectContext
import ru.dalretra.mobile.domain.model.entity.Account.BalanceCorrectionType
import ru.dalretra.mobile.domain.model.predicate.AccountPredicate
import ru.dalretra.mobile.domain.service.correction.BalanceCorrectionHelper
import ru.dalretra.mobile.domain.service.correction.BalanceCorrectionService
import ru.dalretra.mobile.domain.service.transactions.notifications.PendingBalanceDiffNotification.AccountBalanceDiff
import ru.dalretra.mobile.platform.Json
import ru.dalretra.mobile.platform.PlatformDate
import localization.Scheduler

class PendingBalanceDiffInfoFragment : BaseZenFragment() {
  /**
   * Set in onCreateView and cleared in onDestroyView; the binding getter throws outside that
   * window.
   */
  private var _binding: PendingBalanceDiffInfoBinding? = null
  /**
   * Non-null only when the fragment was built by createForNotification.
   */
  private var pendingBalanceDiff: AccountBalanceDiff? = null
  /**
   * These lateinit fields are assigned only when arguments exist, so a fragment created without
   * arguments fails on first access.
   */
  private lateinit var accountId: String
  private lateinit var accountTitle: String
  private lateinit var balanceCorrectionType: String
  private var saveAccount = false
  private lateinit var balanceCorrectionOptionsAdapter: BalanceCorrectionOptionsAdapter
  private var listener: CorrectionTypeListener? = null

  private val binding: PendingBalanceDiffInfoBinding
    get() = _binding!!

  /**
   * Evaluated once, on first access after accountId is set, and then cached even if SessionCache
   * changes.
   */
  private val account: Account? by lazy {
    SessionCache.accounts[accountId] as Account?
  }

  override fun onAttach(context: Context) {
    super.onAttach(context)

    // If the host does not implement the interface, selections in non-save mode are dropped.
    if (context is CorrectionTypeListener) {
      listener = context
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setHasOptionsMenu(false)

    arguments?.let { bundle ->
      pendingBalanceDiff = bundle.getString("pendingBalanceDiff")
          ?.let { Json.decode(AccountBalanceDiff.serializer(), it) }

      // The diff's accountId is the fallback; the !! throws when neither the argument nor a diff
      // is present.
      accountId = bundle.getString("accountId") ?: pendingBalanceDiff!!.accountId
      // Fallback order: the argument, the cached account's title, the diff's title, then an empty
      // string.
      accountTitle = bundle.getString("title")
          ?: account?.title
          ?: pendingBalanceDiff?.accountTitle
          ?: ""
      balanceCorrectionType = bundle.getString("balanceCorrectionType")
          ?: account?.balanceCorrectionType
          ?: BalanceCorrectionType.REQUEST.toString()
      // The save mode needs a cached account; for example, a notification whose account is missing
      // from SessionCache falls back to selection mode.
      saveAccount = bundle.getBoolean("saveAccount") && account != null
    }
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?,
  ): View {
    _binding = PendingBalanceDiffInfoBinding.inflate(inflater, container, false)

    fun showBalanceCorrectionOptions() {
      val candidates = resources.getStringArray(R.array.correctionEventInfo_balanceCorrectionOption)

      binding.balanceOptionsList.run {
        layoutManager = LinearLayoutManager(this@PendingBalanceDiffInfoFragment.context)

        // The adapter's list positions are treated as enum ordinals here and in both selection
        // handlers, so the string array order must match the enum order; !! throws on an
        // unparsable type.
        val correctionType = BalanceCorrectionType.parse(balanceCorrectionType)!!
        balanceCorrectionOptionsAdapter = BalanceCorrectionOptionsAdapter(candidates.asList(), correctionType.ordinal)
        this.adapter = balanceCorrectionOptionsAdapter
      }

      val callToActionText = getString(R.string.correctionEventInfo_howToCorrectBalanceHintPlace)
      val correctionHintString = getString(R.string.correctionEventInfo_howToCorrectBalanceHint, callToActionText)
      // The span covers the first occurrence of the substituted phrase; for example, hint "Tap X
      // to save" with phrase "X" gives span 4..5.
      val callToActionTextStart = correctionHintString.indexOf(callToActionText)

      binding.saveSettingsHint.text = SpannableString(correctionHintString).apply {
        setSpan(
          CustomTypefaceSpan(ZenUtils.getAssetTypeface("roboto_medium")),
          callToActionTextStart,
          callToActionTextStart + callToActionText.length,
          Spanned.SPAN_INCLUSIVE_EXCLUSIVE,
        )
      }

    }

    fun showBalanceDiffReasons() {
      val reasons = resources.getStringArray(R.array.correctionEventInfo_whyBalanceDoesNotMatchReason)

      binding.reasonsList.run {
        layoutManager = LinearLayoutManager(this@PendingBalanceDiffInfoFragment.context)

        // Each reason string serves as both fields of its option.
        val items = reasons.map { OptionsAdapter.Option(it, it) }

        adapter = OptionsAdapter(
          items = items,
          layoutResId = R.layout.list_item_pending_balance_diff_reason,
          textViewId = R.id.tvText,
        )
      }
    }

    showBalanceCorrectionOptions()
    showBalanceDiffReasons()

    return binding.root
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    // Without a parent View the method returns before any listeners or visibility are set.
    val activityFragmentContainer = view.parent as? View ?: return

    // In the full-screen container the activity title names the screen; otherwise an
    // account-specific heading is shown inside the layout.
    if (activityFragmentContainer.id == R.id.fullScreenFragmentContainer) {
      activity?.title = getString(R.string.editAccount_balanceCorrectionTypeTitle)
      binding.optionsTitle.visibility = View.GONE
    } else {
      activity?.title = ""
      binding.optionsTitle.text = getString(R.string.correctionEventInfo_howToCorrectBalanceForAccount, accountTitle)
      binding.optionsTitle.visibility = View.VISIBLE
    }

    // In save mode nothing changes until the button is pressed; otherwise each tap is forwarded at
    // once and nothing is saved here.
    if (saveAccount) {
      binding.saveSettingsLayout.visibility = View.VISIBLE

      binding.saveSettingsButton.setOnClickListener { applyBalanceCorrection() }
    } else {
      binding.saveSettingsLayout.visibility = View.GONE

      // The tapped index becomes an enum value, then its string form.
      balanceCorrectionOptionsAdapter.optionSelectedListener = {
        val mode = BalanceCorrectionType.values()[it].toString()
        listener?.onCorrectionTypeSelected(mode)
      }
    }

    binding.reasonsTitleLayout.setOnClickListener {
      if (binding.reasonsLayout.visibility == View.VISIBLE) {
        collapseReasons()
      } else {
        expandReasons()
      }
    }

    if (pendingBalanceDiff != null) {
      binding.logLayout.visibility = View.VISIBLE

      // Values are captured now so the click handler does not depend on the field later.
      val pluginId = pendingBalanceDiff!!.pluginId
      val syncId = pendingBalanceDiff!!.connectionId
      binding.sendLogButton.setOnClickListener { sendPluginLog(pluginId, syncId) }
    } else {
      binding.logLayout.visibility = View.GONE
    }
  }

  /**
   * Dismissing also finishes the host activity.
   */
  override fun dismiss() {
    super.dismiss()
    activity?.finish()
  }

  override fun onDestroyView() {
    _binding = null
    super.onDestroyView()
  }

  override fun onDetach() {
    listener = null

    super.onDetach()
  }

  /**
   * reasonsLayout.bottom minus the viewport height is the scrollY at which the list's bottom just
   * becomes visible; for example, 1500 - 1000 = 500 > scrollY 200, so it scrolls to 500 plus 32dp.
   */
  private fun scrollToReasons() {
    // make sure these are in viewport
    if (binding.reasonsLayout.bottom - binding.root.measuredHeight > binding.root.scrollY) {
      binding.root.scrollTo(
        0,
        binding.reasonsLayout.bottom - binding.root.measuredHeight + ZenUtils.dpToPx(32f)
      )
    }
  }

  /**
   * Does nothing without a plugin id; the sync id may be null.
   */
  private fun sendPluginLog(pluginId: String?, syncId: String?) {
    if (pluginId != null) {
      startActivity(
          SendPluginLogActivity.newIntent(requireContext(), pluginId, syncId, null)
      )
    }
  }

  /**
   * The selected index is mapped to the enum by ordinal.
   */
  private fun applyBalanceCorrection() {
    val balanceCorrectionType = BalanceCorrectionType.values()[balanceCorrectionOptionsAdapter.selectedIndex]
    // Changes made through this context persist only at context.save().
    val context = ManagedObjectContext(RepositoryImpl())
    // fetch the single account with this id
    val account = context.fetch(
        FetchRequest(
            ru.dalretra.mobile.domain.model.entity.Account::class,
            AccountPredicate(listOf(accountId)),
            emptySet(),
            emptyList(),
            1,
            0
        )
    ).firstOrNull() ?: return

    // The new type is stored even when the account has no pending diff; only the type-specific
    // handling below requires one.
    account.balanceCorrectionType = balanceCorrectionType

    account.pendingBalanceDiff?.let { pendingBalanceDiff ->
      when (balanceCorrectionType) {
        BalanceCorrectionType.CREATE_CORRECTION -> {
          // The diff is the pending balance minus the current balance; for example, with current
          // 1000, pending 1200 and a resulting transaction of income 200 and outcome 0, the
          // balance becomes 1200.
          val transaction = BalanceCorrectionService(context, Scheduler.getLocalizedStrings())
              .createCorrectionTransaction(
                  account = account,
                  diff = pendingBalanceDiff.balance.minus(account.balance),
                  date = PlatformDate(),
                  source = null
              )
          account.balance = account.balance.plus(transaction.income.minus(transaction.outcome))
          BalanceCorrectionHelper.clearStaleCorrection(account, PlatformDate())
        }

        BalanceCorrectionType.UPDATE_BALANCE -> {
          BalanceCorrectionHelper.revertCorrection(account)
          BalanceCorrectionHelper.clearStaleCorrection(account, PlatformDate())
        }

        BalanceCorrectionType.DISABLED -> {
          BalanceCorrectionHelper.clearBalanceCorrection(account)
        }

        // REQUEST leaves the pending diff untouched.
        BalanceCorrectionType.REQUEST -> Unit // NO-OP
      }
    }

    // Save first, then report RESULT_OK to the caller, then close the fragment and activity.
    context.save()
    activity?.setResult(Activity.RESULT_OK)
    dismiss()
  }

  /**
   * The scroll runs when the 185ms icon rotation ends, after the 150ms expand duration has
   * elapsed.
   */
  private fun expandReasons() {
    ViewAnimations.expand(binding.reasonsLayout, 150L)
    binding.expandIcon.animate()
        .rotation(-180f)
        .setDuration(185L)
        .setListener(object : EmptyAnimatorListener() {
          override fun onAnimationEnd(animation: Animator) {
            scrollToReasons()
          }
        }).start()
  }

  private fun collapseReasons() {
    ViewAnimations.collapse(binding.reasonsLayout, 150L)
    // Clearing the listener keeps a collapse from triggering the expand's scroll callback.
    binding.expandIcon.animate()
        .rotation(0f)
        .setDuration(150L)
        .setListener(null)
        .start()
  }

  /**
   * Implemented by the host context; receives the enum's string form in selection mode.
   */
  interface CorrectionTypeListener {
    fun onCorrectionTypeSelected(mode: String)
  }

  companion object {
    /**
     * Builds selection mode: saveAccount is false, so choices go to the listener.
     */
    fun createForAccount(accountId: String, accountTitle: String?, balanceCorrectionType: String?): PendingBalanceDiffInfoFragment {
      return PendingBalanceDiffInfoFragment().apply {
        arguments = Bundle().apply {
          putString("accountId", accountId)
          putString("title", accountTitle)
          putString("balanceCorrectionType", balanceCorrectionType)
          putBoolean("saveAccount", false)
        }
      }
    }

    /**
     * Builds save mode with the serialized diff; the title and correction type fall back to cached
     * account or diff values.
     */
    fun createForNotification(pendingBalanceDiff: AccountBalanceDiff): PendingBalanceDiffInfoFragment {
      return PendingBalanceDiffInfoFragment().apply {
        arguments = Bundle().apply {
          putString(
            "pendingBalanceDiff",
            Json.encode(AccountBalanceDiff.serializer(), pendingBalanceDiff)
          )
          putString("accountId", pendingBalanceDiff.accountId)
          putBoolean("saveAccount", true)
        }
      }
    }
  }
}
