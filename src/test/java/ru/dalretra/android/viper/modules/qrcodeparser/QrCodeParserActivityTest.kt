package ru.dalretra.android.viper.modules.qrcodeparser

import android.view.View
import app.subscribelock.SubscribeLockFragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import io.reactivex.android.plugins.RxAndroidPlugins
import io.reactivex.schedulers.Schedulers
import java.math.BigDecimal
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import ru.dalretra.android.DalreTra
import ru.dalretra.android.R
import ru.dalretra.android.SignedIn
import ru.dalretra.android.activities.EditTransactionActivity
import ru.dalretra.android.activities.MainActivity
import ru.dalretra.android.fragments.TimelineFragment
import ru.dalretra.android.presentation.view.auth.SignInActivity
import ru.dalretra.android.support.SessionCache
import ru.dalretra.android.tableobjects.MoneyObject
import ru.dalretra.android.tableobjects.Transaction

/**
 * The receipt scanner as the timeline opens it: the code the camera reads goes to the server,
 * whose receipt becomes an expense opened in the editor.
 */
@RunWith(RobolectricTestRunner::class)
class QrCodeParserActivityTest {
    companion object {
        @BeforeClass @JvmStatic
        fun hosts() {
            SignedIn.server
        }
    }

    private var user = 0L

    @Before
    fun signIn() {
        user = SignedIn.user(withServer = true)
    }

    /** Opens the scanner and hands it the code, as the camera's reader does. */
    private fun scan(code: String): QrCodeParserActivity {
        val scanner = Robolectric.buildActivity(QrCodeParserActivity::class.java, QrCodeParserRequest().createIntent(SignedIn.app)).setup().get()
        scanner.showParsedResult(code)
        SignedIn.waitFor { scanner.isFinishing }
        return scanner
    }

    private fun edited(): Transaction {
        val state = DalreTra.getEventBus().getStickyEvent(Class.forName("ru.dalretra.android.activities.EditTransactionActivity\$EditTransactionState"))
        return state.javaClass.superclass.getDeclaredField("table").apply { isAccessible = true }.get(state) as Transaction
    }

    @Test
    fun theTimelineOffersTheRoubleUserTheScannerPastTheSubscriptionLock() {
        val launcher = SignedIn.app.packageManager.getLaunchIntentForPackage(SignedIn.app.packageName)!!
        Robolectric.buildActivity(SignInActivity::class.java, launcher).setup()
        val main = Robolectric.buildActivity(MainActivity::class.java, shadowOf(SignedIn.app).nextStartedActivity).setup().get()
        main.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.action_timeline
        var timeline: TimelineFragment? = null
        assertTrue(SignedIn.waitFor { timeline = main.supportFragmentManager.fragments.filterIsInstance<TimelineFragment>().firstOrNull(); timeline?.view != null })
        val view = timeline!!.requireView()
        view.findViewById<View>(net.i2p.android.ext.floatingactionbutton.R.id.fab_expand_menu_button).performClick()
        val qr = view.findViewById<View>(R.id.action_parse_qr_code)
        assertTrue(SignedIn.waitFor { qr.isShown })

        // Unpaid: the lock shows and the scanner does not open.
        qr.performClick()
        assertTrue(SignedIn.waitFor { timeline!!.childFragmentManager.findFragmentByTag(SubscribeLockFragment::class.java.name)?.view?.visibility == View.VISIBLE })
        assertNull(shadowOf(main).nextStartedActivity)
        // Paid: the lock lets the scanner open.
        SessionCache.getCurrentUser()!!.apply { paidTill = System.currentTimeMillis() / 1000 + 30 * 86400 }.saveImmediately()
        qr.performClick()
        assertTrue(SignedIn.waitFor { shadowOf(main).nextStartedActivity?.component?.className == QrCodeParserActivity::class.java.name })
    }

    @Test
    fun aScannedReceiptOpensAnExpenseInTheEditor() {
        val code = "t=20240105T1230&s=150.00&fn=9280440300046942&i=12345&fp=3928471234&n=1"
        SignedIn.server.receiptLines(code, listOf(mapOf("name" to "Coffee", "price" to BigDecimal("150.00"), "quantity" to BigDecimal.ONE, "sum" to BigDecimal("150.00"))))
        val scanner = scan(code)

        assertEquals(EditTransactionActivity::class.java.name, shadowOf(scanner).nextStartedActivity.component!!.className)
        assertNull(ShadowToast.getTextOfLatestToast())
        val expense = edited()
        assertEquals(0, BigDecimal("150.00").compareTo(expense.outcome))
        assertEquals(code, expense.qrCode)
        assertEquals("Coffee", expense.receipt!!.items!!.single().name)
    }

    @Test
    fun aCodeThatIsNoReceiptClosesTheScannerWithAnError() {
        val scanner = scan("https://example.com/not-a-receipt")

        assertTrue(scanner.isFinishing)
        assertNull(shadowOf(scanner).nextStartedActivity)
        assertEquals(SignedIn.app.getString(ru.dalretra.android.R.string.qrCodeParser_wrongQrCodeError), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun theReceiptOfAnExpenseAlreadyEnteredGoesOnThatExpense() {
        Transaction().apply {
            id = "lunch"; incomeAccount = "cash"; outcomeAccount = "cash"; income = BigDecimal.ZERO; outcome = BigDecimal("320.50")
            date = SimpleDateFormat("yyyy-MM-dd", Locale.US).parse("2024-02-10"); payee = "Canteen"; user = this@QrCodeParserActivityTest.user
        }.saveImmediately()
        scan("t=20240210T1305&s=320.50&fn=9280440300046942&i=777&fp=1111&n=1")

        val expense = edited()
        assertEquals("lunch", expense.id)
        assertEquals("Canteen", expense.payee)
    }

    @Test
    fun aNewExpenseIsReadyOnlyOnceTheServersSuggestionIsOnIt() {
        SignedIn.server.change(user, "transaction", mutableMapOf("id" to "coffee", "payee" to "Coffee House", "tag" to listOf("food")))
        // The completion is taken where it is sent, so the payee read is the one the caller gets.
        RxAndroidPlugins.setMainThreadSchedulerHandler { Schedulers.trampoline() }
        try {
            val expense = Transaction.createForDirection(MoneyObject.Direction.outcome).apply { payee = "coffee house" }
            val payee = ArrayBlockingQueue<String>(1)
            QrCodeParserInteractor().createTransaction(expense).subscribe { payee.put(expense.payee) }
            assertEquals("Coffee House", payee.poll(10, TimeUnit.SECONDS))
        } finally {
            RxAndroidPlugins.reset()
        }
    }
}
