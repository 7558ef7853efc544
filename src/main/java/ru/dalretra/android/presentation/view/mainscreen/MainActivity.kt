/*
 * Hosts the main screen. onCreate turns the launch intent into a route list, or DEFAULT_ROUTES if
 * it yields none, then creates the navigation context, registers fragment callbacks with it and
 * sets the Compose content. Later intents arrive in onNewIntent, which replaces the routes through
 * the same dispatcher. Both paths then launch the intent-options coroutine. Event bus registration
 * in initialize routes SyncEvent, ScrapeEventSource and ThemeChangedEvent to the onEventMainThread
 * overloads until onDestroy unregisters. Dispatching through navigationContext needs onCreate to
 * have run first.
 */
package ru.dalretra.android.presentation.view.mainscreen

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.enableEdgeToEdge
import androidx.compose.material3.SnackbarHostState
import androidx.compose.ui.platform.ComposeView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import com.google.firebase.crashlytics.FirebaseCrashlytics
import kotlinx.coroutines.launch
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import ru.dalretra.android.R
import ru.dalretra.android.DalreTra
import ru.dalretra.android.domain.api.DalreTraAPI.SyncEvent
import ru.dalretra.android.infrastructure.notification.NotificationExtrasUtils.ScreenName
import ru.dalretra.android.infrastructure.payments.PaymentsService
import ru.dalretra.android.infrastructure.review.HuaweiReview
import ru.dalretra.android.presentation.view.mainscreen.handler.ScrapeEventActivityHandler
import ru.dalretra.android.presentation.view.mainscreen.handler.SyncEventActivityHandler
import ru.dalretra.android.presentation.view.theme.ThemeKeyboardHelper
import unnamed.AccountsPage
import unnamed.ActivityBinding
import unnamed.ActivityCallback
import unnamed.ActivityDelegate
import unnamed.ActivityHandle
import unnamed.ActivityObserver
import unnamed.ActivityStateHolder
import unnamed.AppState
import unnamed.BackStackObserver
import unnamed.BaseActivity
import unnamed.BudgetPage
import unnamed.DashboardRouter
import unnamed.DeferredAction
import unnamed.DialogPresenter
import unnamed.FactoryHolder
import unnamed.FocusTracker
import unnamed.InsetsController
import unnamed.MainScreen
import unnamed.MainViewModel
import unnamed.NavigationCommand
import unnamed.NavigationContext
import unnamed.NavigationContexts
import unnamed.NavigationEvent
import unnamed.NavigationFragmentCallbacks
import unnamed.NavigationOwner
import unnamed.NavigationRegistry
import unnamed.OpenPageAction
import unnamed.OrientationHelper
import unnamed.PairProviderFactory
import unnamed.PermissionRequester
import unnamed.ProviderAdapter
import unnamed.PushAnalyticsPage
import unnamed.ReplaceRoutesAction
import unnamed.ResultBridge
import unnamed.Route
import unnamed.RoutePage
import unnamed.RouteSpec
import unnamed.ScrapeEventSource
import unnamed.ScreenFactoryModule
import unnamed.ScreenResultCallback
import unnamed.ScreenResultContract
import unnamed.StartupTask
import unnamed.ThemeChangedEvent
import unnamed.TimeUtils
import unnamed.TypeKeys
import unnamed.hide

class MainActivity : BaseActivity() {

    /**
     * Assigned in onCreate. Reading it earlier throws UninitializedPropertyAccessException, which
     * is why navigateToMainPage checks isInitialized first.
     */
    lateinit var navigationContext: NavigationContext

    /**
     * Fetched from the app component in onCreate, after super.onCreate, so it is not available
     * during construction.
     */
    lateinit var mainViewModel: MainViewModel

    /**
     * Runs when the activity object is constructed, before onCreate, so DalreTra.instance must
     * already hold its appComponent at that point.
     */
    private val factoryHolder = FactoryHolder().apply {
        val component = DalreTra.instance.appComponent
        val module = ScreenFactoryModule()
        val root = component.root
        factory = PairProviderFactory(
            module,
            ProviderAdapter(module, root.accountsProvider, 18),
            root.schedulerProvider,
            13
        )
    }
    private val stateHolder = ActivityStateHolder(this)
    private val primaryHandle = ActivityHandle(this)
    private val resultBridge = ResultBridge(this)
    private val permissionRequester = PermissionRequester(this)
    private val deferredAction = DeferredAction(ActivityCallback(this, 2), 3)
    private val activityDelegate = ActivityDelegate(this, 28)
    private val lifecycleObserver = ActivityObserver(this, 29)
    private val insetsController = InsetsController(this)
    private val focusTracker = FocusTracker(this, false)
    private val secondaryHandle = ActivityHandle(this)
    private val dialogPresenter = DialogPresenter(this)
    private val backStackObserver = BackStackObserver(this)
    private val auxiliaryHandle = ActivityHandle(this)
    private val activityBinding = ActivityBinding(this as Any, 4)
    private val stateObserver = ActivityObserver(this, 17)
    /**
     * Also resolved at construction time from the application component, not in onCreate.
     */
    val paymentsService: PaymentsService = DalreTra.instance.appComponent.paymentsServiceProvider.get()

    private val mainScreenHandler = ScrapeEventActivityHandler(this)
    /**
     * registerForActivityResult must be called before the activity is started. As a field
     * initializer it runs at construction, which meets that rule. The back action is forwarded to
     * onBackPressedDispatcher.
     */
    private val dashboardRouter = DashboardRouter(
        registerForActivityResult(ScreenResultContract(this, 16), ScreenResultCallback(11)),
        onBackPressedDispatcher::onBackPressed,
        ActivityCallback(this, 2)
    )
    private val navigationRegistry = NavigationRegistry(this)
    private val orientationHelper = OrientationHelper(this)
    /**
     * Not created until the first SyncEvent reads .value. onEventMainThread then casts the result
     * to SyncEventActivityHandler.
     */
    private val syncEventHandlerLazy = lazy(ActivityCallback(this, 3))
    private val themeController = ThemeKeyboardHelper()

    private val snackbarHostState = SnackbarHostState()

    public override fun onCreate(savedInstanceState: Bundle?) {
        // Called before setContentView, so the edge-to-edge window setup is in place when the
        // layout is inflated.
        enableEdgeToEdge()
        super.onCreate(savedInstanceState)
        mainViewModel = DalreTra.instance.appComponent.mainViewModelProvider.get()
        setContentView(R.layout.activity_main_v2)

        // The ?. skips layouts that lack this view, so it is hidden only when present.
        findViewById<View>(R.id.custom_keyboard_number)?.hide()

        val parsedRoutes = intent?.let { parseRoutesFromIntent(it) }
        // Case choice: if parsing gives null or an empty list, the result is (DEFAULT_ROUTES,
        // false). If it gives [r1], the result is ([r1], true). The flag records whether the
        // routes came from the intent.
        val (initialRoutes, hasInitialRoutes) = Pair(
            parsedRoutes?.takeIf { it.isNotEmpty() } ?: DEFAULT_ROUTES,
            !parsedRoutes.isNullOrEmpty()
        )

        val navigationContext = NavigationContexts.create(this, "Main", hasInitialRoutes, 10)
        // The false argument makes the callbacks cover only fragments of this manager, not those
        // in child fragment managers.
        supportFragmentManager.registerFragmentLifecycleCallbacks(
            NavigationFragmentCallbacks(navigationContext, this),
            false
        )
        // Stored before setContent and before the intent coroutine is launched, so code that
        // receives this activity finds it initialized.
        this.navigationContext = navigationContext
        findViewById<ComposeView>(R.id.compose_view).setContent {
            MainScreen(this, initialRoutes)
        }

        val launchIntent = intent
        // Runs in lifecycleScope, so it is cancelled if the activity is destroyed before it
        // finishes.
        lifecycleScope.launch(block = MainActivityProcessIntentOptionsClosure(this, launchIntent))
    }

    /**
     * The AppState steps run in this order. StartupTask is posted to the main handler, so it runs
     * after the current message. Any exception from event bus registration is caught and dropped;
     * initialize still returns, but the onEventMainThread handlers then receive nothing.
     */
    public override fun initialize() {
        AppState.prepare()
        AppState.refresh()
        AppState.mainHandler().post(StartupTask(3))
        try {
            DalreTra.eventBus().register(this, true, 0)
        } catch (e: Exception) {
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // A null result (no recognised extra) keeps the current routes. Any non-null list, even an
        // empty one, is dispatched as a replacement.
        val parsedRoutes = parseRoutesFromIntent(intent)
        if (parsedRoutes != null) {
            navigationContext.dispatcher.dispatch(
                TypeKeys.keyOf(NavigationCommand::class),
                ReplaceRoutesAction(parsedRoutes, 2)
            )
        }
        // Launched for every new intent, whether or not routes were replaced.
        lifecycleScope.launch(block = MainActivityProcessIntentOptionsClosure(this, intent))
    }

    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only request code 1001 gets extra handling. Every result, including this one, is still
        // passed to super afterwards.
        if (requestCode == 1001) {
            // Result of the Huawei in-app review flow
            val e = Exception("Huawei review result: $resultCode")
            FirebaseCrashlytics.getInstance().recordException(e)
            // poll removes each queued callback as it runs, so each runs once. The loop ends when
            // poll returns null on an empty queue.
            while (true) {
                val callback = HuaweiReview.pendingCallbacks.poll() ?: break
                callback.invoke()
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Gives the helper the activity while the window is attached. Passing null on detach
        // clears that reference before super runs.
        themeController.attach(this)
    }

    override fun onDetachedFromWindow() {
        themeController.attach(null)
        super.onDetachedFromWindow()
    }

    override fun onDestroy() {
        DalreTra.eventBus().unregister(this)
        super.onDestroy()
    }

    public override fun onStop() {
        super.onStop()
        // Written only when no current activity is recorded, i.e. when the app as a whole has left
        // the foreground. apply saves the timestamp asynchronously.
        if (DalreTra.currentActivity == null) {
            val sharedPref = DalreTra.preferences()
            with(sharedPref.edit()) {
                putLong("lastShownTimestamp", TimeUtils.now())
                apply()
            }
        }
    }

    /**
     * Showing the snackbar is deferred to a lifecycleScope coroutine, so it is dropped if the
     * activity is destroyed first.
     */
    override fun showSnackbar(duration: Int, message: String, actionText: String?, actionListener: View.OnClickListener?) {
        lifecycleScope.launch(
            block = MainActivityShowSnackbarClosure(this, message, duration, actionText, actionListener)
        )
    }

    fun onEventMainThread(event: SyncEvent) {
        val handler = syncEventHandlerLazy.value as SyncEventActivityHandler
        handler.handle(event)
    }

    fun onEventMainThread(event: ScrapeEventSource) {
        mainScreenHandler.handle(event)
    }

    fun onEventMainThread(event: ThemeChangedEvent) {
        // Recreates only when the event asks for it and the lifecycle has reached at least
        // CREATED.
        if (event.shouldRecreate && lifecycle.currentState.isAtLeast(Lifecycle.State.CREATED)) {
            recreate()
        }
    }

    companion object {
        val DEFAULT_ROUTES = listOf(Route(null, 3))

        /**
         * Reads the owner's current state value at call time and dispatches the event under the
         * NavigationEvent type key.
         */
        fun emitNavigationEvent(owner: NavigationOwner, event: NavigationEvent) {
            owner.state.value.holder.context.dispatcher.dispatch(
                TypeKeys.keyOf(NavigationEvent::class),
                event
            )
        }

        /**
         * Checks the extras in a fixed priority: initial_route (a JSON list of RouteSpec), then
         * actionType, then show_screen. Only the first key present is used. For example, with both
         * initial_route and show_screen, the JSON wins and show_screen stays in the extras.
         * Malformed JSON makes decodeFromString throw, and the exception propagates to the caller.
         */
        fun parseRoutesFromIntent(intent: Intent): List<Any>? {
            if ((intent.extras?.containsKey("initial_route") ?: false)) {
                return intent.extras?.getString("initial_route")?.let { routesJson ->
                    Json.decodeFromString(ListSerializer(RouteSpec.serializer()), routesJson)
                }
            } else if ((intent.extras?.containsKey("ru.dalretra.android.actionType") ?: false)) {
                // Only the budget and accounts action values map to a route. Any other value gives
                // null.
                return intent.extras?.getString("ru.dalretra.android.actionType")?.let { actionType ->
                    when (actionType) {
                        "ru.dalretra.android.budget" -> listOf(Route(BudgetPage, 2))
                        "ru.dalretra.android.accounts" -> listOf(Route(AccountsPage, 2))
                        else -> null
                    }
                }
            } else if (intent.hasExtra("show_screen")) {
                // Only PUSH_ANALYTICS logs an analytics event before producing its route.
                return intent.getStringExtra("show_screen")?.let { screenName ->
                    when (ScreenName.fromString(screenName)) {
                        ScreenName.PUSH_ANALYTICS -> {
                            val analytics = DalreTra.instance.appComponent.analytics()
                            analytics.tracker.logEvent("push_analytics_status.open", null)
                            listOf(Route(PushAnalyticsPage, 2))
                        }
                        // fromString gives null for an unrecognised screen name, and that null
                        // becomes the result.
                        null -> null
                    }
                }.also {
                    // The extra is removed whatever the outcome, so parsing the same Intent again
                    // no longer finds show_screen.
                    intent.removeExtra("show_screen")
                }
            } else {
                return null
            }
        }
    }

    fun navigateToMainPage(page: RoutePage, completed: (Any?, Any?) -> Any?) {
        // Returns silently if onCreate has not yet assigned the context, so the page is not opened
        // and completed is not called.
        if (!::navigationContext.isInitialized) return
        // The dispatch happens in a coroutine, so it occurs after this method returns. completed
        // travels inside OpenPageAction.
        lifecycleScope.launch {
            navigationContext.dispatcher.dispatch(
                TypeKeys.keyOf(NavigationCommand::class),
                OpenPageAction(0, page, completed)
            )
        }
    }
}
