package ru.dalretra.android.viper.modules.qrcodeparser

import java.math.BigDecimal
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
import ru.dalretra.android.SignedIn
import ru.dalretra.android.activities.EditTransactionActivity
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

    @Before
    fun signIn() {
        SignedIn.user(withServer = true)
    }

    /** Opens the scanner and hands it the code, as the camera's reader does. */
    private fun scan(code: String): QrCodeParserActivity {
        val scanner = Robolectric.buildActivity(QrCodeParserActivity::class.java, QrCodeParserRequest().createIntent(SignedIn.app)).setup().get()
        scanner.showParsedResult(code)
        SignedIn.waitFor { scanner.isFinishing }
        return scanner
    }

    @Test
    fun aScannedReceiptOpensAnExpenseInTheEditor() {
        val code = "t=20240105T1230&s=150.00&fn=9280440300046942&i=12345&fp=3928471234&n=1"
        SignedIn.server.receiptLines(code, listOf(mapOf("name" to "Coffee", "price" to BigDecimal("150.00"), "quantity" to BigDecimal.ONE, "sum" to BigDecimal("150.00"))))
        val scanner = scan(code)

        assertEquals(EditTransactionActivity::class.java.name, shadowOf(scanner).nextStartedActivity.component!!.className)
        assertNull(ShadowToast.getTextOfLatestToast())
        val state = DalreTra.getEventBus().getStickyEvent(Class.forName("ru.dalretra.android.activities.EditTransactionActivity\$EditTransactionState"))
        val expense = state.javaClass.superclass.getDeclaredField("table").apply { isAccessible = true }.get(state) as Transaction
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
}
