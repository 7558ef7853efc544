package ru.dalretra.android.presentation.view.more

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import com.google.android.material.appbar.AppBarLayout
import com.helpshift.HelpshiftAuthenticationFailureReason
import app.binding2.MoreFragmentBinding
import chat.ChatEventListener
import chat.ChatSdk
import javax.inject.Provider
import javax.inject.Inject
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.launch
import navigation.BadgeListener
import ru.dalretra.android.R
import ru.dalretra.android.DalreTra
import ru.dalretra.android.fragments.BaseZenFragment
import ru.dalretra.android.presentation.subcomponents.UserInfoModule
import ru.dalretra.android.presentation.view.CatalogActivity
import ru.dalretra.android.presentation.view.auth.SignInActivity
import ru.dalretra.android.presentation.view.familyaccess.FamilyAccessActivity
import ru.dalretra.android.presentation.view.referrallink.ReferralLinkDialog
import ru.dalretra.android.presentation.view.settings.SettingsActivity
import ru.dalretra.android.presentation.view.settings.notificationsettings.NotificationSettingsActivity
import ru.dalretra.android.presentation.view.smslist.SmsListActivity
import ru.dalretra.android.presentation.view.subscription.subscribe.SubscribeActivity
import ru.dalretra.android.support.ChatLauncher
import ru.dalretra.android.support.Lifecycle2
import ru.dalretra.android.support.DateHelper
import ru.dalretra.android.support.ZenUtils
import ru.dalretra.mobile.domain.interactor.userinfo.UserVO
import ru.dalretra.mobile.domain.model.Model
import ru.dalretra.mobile.domain.service.auth.AuthenticationProvider
import ru.dalretra.mobile.platform.PlatformDate
import ru.dalretra.mobile.presentation.presenter.userinfo.UserInfoPresenter2
import ru.dalretra.mobile.presentation.presenter.userinfo.UserInfoView

class MoreFragment : BaseZenFragment(), UserInfoView {

    private var listener: BadgeListener? = null

    @Inject
    lateinit var presenterProvider: Provider<UserInfoPresenter2>
    lateinit var presenter: UserInfoPresenter2

    private var binding: MoreFragmentBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; any access outside that window throws.
     */
    private val b get() = binding!!

    override fun showLoggedOut() {
        val intent = Intent(hostActivity, SignInActivity::class.java)
        // FLAG_ACTIVITY_CLEAR_TASK works only together with FLAG_ACTIVITY_NEW_TASK, and clears the
        // existing task so the sign-in screen is the only activity left.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        hostActivity.finish()
        hostActivity.startActivity(intent)
    }

    override fun showEmail(code: String) {
        val telegramIntent = Intent(Intent.ACTION_VIEW, Uri.parse("https://telegram.me/sampleappbot?start=$code"))
        telegramIntent.setPackage("org.telegram.messenger")

        // The Telegram app is preferred when installed. Otherwise the same link opens in any
        // handler for https.
        if (telegramIntent.resolveActivity(requireActivity().packageManager) != null) {
            startActivity(telegramIntent)
        } else {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://telegram.me/sampleappbot?start=$code")))
        }
    }

    override fun showUser(user: UserVO) {
        // The presenter may report after the view is destroyed; without a view there is nothing to
        // update. The binding tells: getView() is still null when the report comes within onCreateView.
        val view = binding?.root ?: return
        var userName = user.name
        if (userName == null) {
            // When the name is missing, the account provider labels the user: APPLE gets its own
            // string, and every other provider falls back to the Google label.
            userName = getString(when (user.authenticationProvider) {
                AuthenticationProvider.APPLE -> R.string.more_appleAccount
                else -> R.string.more_googleAccount
            })
        }
        b.tvUserName.text = userName
        b.tvUserNameCollapsed.text = userName
        val email = user.email
        // A null or empty email shows the "no email" text instead.
        b.tvUserMail.text = if (email.isNullOrEmpty()) getString(R.string.familyAccess_noEmail) else user.email
        updateSubscription(view, user.subscription)
        updateFamilyBadge(view, user.familyUsersCount)
        hideOptionalRows(view, user.lastSyncDate)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is BadgeListener) {
            this.listener = context
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection has to happen before presenterProvider is read on the next line.
        DalreTra.getAppComponent()
                .createCalendarScreen(UserInfoModule(this, lifecycleScope))
                .inject(this)
        presenter = presenterProvider.get()
        setHasOptionsMenu(false)
        restoreTitleOnResume = false
    }

    override fun getAnalyticsScreen(): String = "Menu"

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = MoreFragmentBinding.inflate(inflater, container, false)
        // The presenter starts whenever a view is created, so it runs again after each view
        // recreation.
        presenter.onStart()
        return b.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun showProgress(synchronisationRequired: Boolean) {
        ZenUtils.showConfirmDialog(
            R.string.logout_title,
            if (synchronisationRequired) R.string.logout_confirmExitWithoutSaving else R.string.logout_confirm,
            object : Lifecycle2 {
                override fun start() {}

                override fun stop() {
                    presenter.onPasswordClick()
                }
            }
        )
    }

    // Resets the scroll position of the content
    override fun onVisibilityChanged(visible: Boolean) {
        // onReadyForDisplay is called for both visible and hidden states.
        super.onReadyForDisplay()
        if (visible) {
            b.viewContent.smoothScrollTo(0, 0)
        } else {
            b.viewContent.scrollTo(0, 0)
        }
    }

    private fun updateSubscription(view: View, subscription: UserVO.SubscriptionVO) {
        // With a paid-till date, the hint shows the "till" label plus that date as dd.MM.yyyy.
        // Without one, it shows the generic subscription hint.
        b.tvSubscriptionHint.text = subscription.paidTill?.let {
            "${this.resources.getText(R.string.settings_subscriptionTill)} ${DateHelper.formatDate("dd.MM.yyyy", it.date)}"
        } ?: getString(R.string.more_subscriptionHint)


        // Every type other than FREE is styled as premium.
        if (subscription.type == UserVO.SubscriptionVO.Type.FREE) {
            b.tvSubscriptionTitle.text = getString(R.string.subscriptionPlan_free)
            b.viewSubscription.setBackgroundResource(R.drawable.background_more_subscription)
            b.ivSubscriptionIcon.setImageDrawable(
                VectorDrawableCompat.create(
                    resources,
                    R.drawable.ic_bamboo,
                    context?.theme
                )
            )
            b.tvSubscriptionHint.setTextColor(ContextCompat.getColor(view.context, R.color.secondary_white_text))
            b.tvSubscriptionTitle.setTextColor(ContextCompat.getColor(view.context, R.color.white_text))
        } else {
            b.tvSubscriptionTitle.text = getString(R.string.subscriptionPlan_premium)
            b.viewSubscription.setBackgroundResource(R.drawable.background_dashboard_widget)
            b.ivSubscriptionIcon.setImageDrawable(
                VectorDrawableCompat.create(
                    resources,
                    R.drawable.ic_lotus_red,
                    context?.theme
                )
            )
            b.tvSubscriptionHint.setTextColor(ContextCompat.getColor(view.context, R.color.text_secondary))
            b.tvSubscriptionTitle.setTextColor(ContextCompat.getColor(view.context, R.color.text_primary))
        }

        // The listener is cleared and the row disabled so that a row rebound to a non-upgradable
        // state stops opening the subscribe screen.
        if (subscription.isSubscriptionEnabled) {
            b.viewSubscription.setOnClickListener {
                startActivityForResult(SubscribeActivity.createIntent(requireActivity()), 3)
            }
            b.viewSubscription.isEnabled = true
        } else {
            b.viewSubscription.setOnClickListener(null)
            b.viewSubscription.isEnabled = false
        }
    }

    private fun updateFamilyBadge(view: View, familyViewersCount: Int?) {
        // Null hides the family access row entirely. Zero keeps the row but hides the count badge.
        if (familyViewersCount == null) {
            b.viewFamilyAccess.visibility = View.GONE
        } else {
            b.viewFamilyAccess.visibility = View.VISIBLE
            if (familyViewersCount == 0) {
                b.tvFamilyMembersCount.visibility = View.GONE
            } else {
                b.tvFamilyMembersCount.visibility = View.VISIBLE
                b.tvFamilyMembersCount.text = "$familyViewersCount"
            }
            b.viewFamilyAccess.setOnClickListener {
                startActivity(FamilyAccessActivity.createIntent(requireContext()))
            }
        }
    }

    private fun hideOptionalRows(view: View, date: PlatformDate?) {
        b.tvSyncDate.visibility = View.GONE
        b.btnSync.visibility = View.GONE
    }

    override fun onResume() {
        super.onResume()
        updateMessagesCount()
    }

    private fun updateMessagesCount() {
        lifecycleScope.launch {
            // Suspends until the chat SDK reports an event named "receivedUnreadMessageCount"
            // whose "count" is an Int. Events of any other name, or a count of another type, leave
            // the coroutine waiting.
            val unreadMessages = suspendCoroutine<Int> { continuation ->
                ChatSdk.setEventsListener(
                    object : ChatEventListener {
                        private var resumed = false

                        override fun onEvent(eventName: String, event: Map<String, Any>?) {
                            if (eventName == "receivedUnreadMessageCount") {
                                (event?.get("count") as? Int)?.also {
                                    // Resuming a continuation twice throws, so only the first
                                    // matching event on this same listener resumes it. Each call to
                                    // updateMessagesCount registers a fresh listener.
                                    if (!resumed) {
                                        resumed = true
                                        continuation.resume(it)
                                    }
                                }
                            }
                        }

                        override fun onAuthenticationFailed(reason: HelpshiftAuthenticationFailureReason?) {

                        }
                    }
                )
                ChatSdk.requestUnreadMessageCount(true)
            }

            // Zero hides the badge; any positive count is shown as its plain number.
            if (unreadMessages > 0) {
                binding?.tvNewMessagesBadge?.text = "$unreadMessages"
                binding?.tvNewMessagesBadge?.visibility = View.VISIBLE
            } else {
                binding?.tvNewMessagesBadge?.visibility = View.GONE
            }

            // The hosting activity only receives the count when it implements BadgeListener, as
            // checked in onAttach.
            listener?.onBadgeChanged(unreadMessages)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupAppBarListener(b.root)
        bindSupportButton(view)

        val activity = requireActivity()

        b.viewCategories.setOnClickListener { startActivity(CatalogActivity.createIntent(activity, Model.TAG)) }
        b.viewMerchants.setOnClickListener { startActivity(CatalogActivity.createIntent(activity, Model.MERCHANT)) }
        b.viewSms.setOnClickListener { startActivity(SmsListActivity.createIntent(activity)) }
        b.viewNotifications.setOnClickListener { startActivity(NotificationSettingsActivity.createIntent(activity)) }
        b.viewSettings.setOnClickListener { startActivity(SettingsActivity.createIntent(activity)) }
        b.viewHelp.setOnClickListener { ChatLauncher.openSupport(activity) }

        // Подписки
        setupSubscriptionButtons(isRussianLocale())

        // Telegram бот
        b.viewTelegramBot.setOnClickListener { presenter.onEmailClick() }

        // Google Play
        b.viewGooglePlay.title = getString(R.string.more_playMarket)
        b.viewGooglePlay.setOnClickListener { startActivity(playMarketIntent()) }

        // Реферальная ссылка
        b.viewReferralLink.setOnClickListener { ReferralLinkDialog(activity).show() }

        // Выйти
        b.viewLogout.setOnClickListener { presenter.onLogoutClick() }

        // Версия приложения
        b.tvVersion.text = ZenUtils.getFormattedString(R.string.settings_version, "7.4.0.880")
    }

    private fun facebookIntent(): Intent {
        val facebookIntent =
            Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/100000000000000"))
        // If no app handles the fb: scheme, the intent falls back to the web page.
        if (facebookIntent.resolveActivity(requireActivity().packageManager) == null) {
            facebookIntent.data = Uri.parse("http://www.facebook.com/sampleapp")
        }
        return facebookIntent
    }

    private fun playMarketIntent(): Intent {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.sampleapp.android"))
        if (intent.resolveActivity(requireActivity().packageManager) == null) {
            intent.data = Uri.parse("https://play.google.com/store/apps/details?id=com.sampleapp.android")
        }
        return intent
    }

    private fun telegramIntent(isRussianLocale: Boolean): Intent {
        // Russian locales link to the Russian channel; all other locales link to the English chat.
        val domainName = if (isRussianLocale) "sampleapp" else "sampleappchat_en"
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("tg://resolve?domain=$domainName"))
        if (intent.resolveActivity(requireActivity().packageManager) == null) {
            intent.data = Uri.parse("http://www.telegram.me/$domainName")
        }
        return intent
    }

    private fun vkIntent(): Intent {
        val vkIntent = Intent(Intent.ACTION_VIEW, Uri.parse("vkontakte://profile/-10000000"))
        if (vkIntent.resolveActivity(requireActivity().packageManager) == null) {
            vkIntent.data = Uri.parse("https://vk.com/sampleapp")
        }
        return vkIntent
    }

    private fun isRussianLocale(): Boolean {
        return ZenUtils.getDefaultLocale().language == "ru"
    }

    private fun bindSupportButton(view: View) {
        // This runs from onViewCreated and again from onResume, so the unread count is requested
        // twice when the fragment first appears.
        updateMessagesCount()
        b.viewChat.setOnClickListener { ChatLauncher.open(activity) }
    }

    /**
     * The VK and Facebook rows are shown only for Russian locales.
     */
    private fun setupSubscriptionButtons(russianLocale: Boolean) {
        b.viewTelegram.setOnClickListener { startActivity(telegramIntent(russianLocale)) }
        if (russianLocale) {
            b.viewVkontakte.visibility = View.VISIBLE
            b.viewVkontakte.setOnClickListener { startActivity(vkIntent()) }
            b.viewFacebook.visibility = View.VISIBLE
            b.viewFacebook.setOnClickListener { startActivity(facebookIntent()) }
        } else {
            b.viewVkontakte.visibility = View.GONE
            b.viewFacebook.visibility = View.GONE
        }
    }

    private fun setupAppBarListener(root: View) {
        b.appBar.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { _, verticalOffset ->
            val toolbarExtendedHeight = b.toolbarExtended.height
            val toolbarHeight = b.toolbar.height.toDouble()
            // The content starts to fade in once the extended toolbar's visible height drops below
            // 1.2 toolbar heights. verticalOffset is zero or negative while the bar collapses.
            val top = toolbarExtendedHeight + verticalOffset - toolbarHeight * 1.2

            if (top < 0) {
                // The fade spans 0.2 toolbar heights. With a 100 px toolbar and a 300 px extended
                // toolbar, an offset of -190 gives top = -10 and alpha = 10 / 20 = 0.5.
                val height = toolbarHeight * 1.2 - toolbarHeight
                // Alpha exceeds 1 once top falls below -height. The view clamps that value when it
                // draws.
                b.toolbarContent.alpha = -top.toFloat() / height.toFloat()
            } else {
                b.toolbarContent.alpha = 0f
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Request code 3 matches the one passed to startActivityForResult for SubscribeActivity.
        // Only an OK result from that screen reaches the presenter.
        if (requestCode == 3 && resultCode == Activity.RESULT_OK) {
            presenter.onDeleteClick()
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }
}
