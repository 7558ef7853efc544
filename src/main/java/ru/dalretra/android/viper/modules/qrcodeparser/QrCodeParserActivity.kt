/*
 * Hosts the QR reader fragment in content_frame above a progress bar that starts hidden. It
 * carries out the view and navigator calls: showing the progress bar, revealing the camera
 * fragment, forwarding a scanned string to output, and closing with an error toast. setupOutput
 * decides whether a presenter is attached directly or through QrCodeParserRequest.
 */
package ru.dalretra.android.viper.modules.qrcodeparser

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import mvp.BaseActivity
import ru.dalretra.android.R
import androidx.fragment.app.Fragment
import ru.dalretra.android.support.ZenUtils

class QrCodeParserActivity : BaseActivity<QrCodeParserPresenter2>(), QrCodeParserView, QrCodeParserNavigator {
    /**
     * Both lateinit fields are set in setupViews, so it must run before any method that touches
     * them.
     */
    private lateinit var readerFragment: Fragment
    private lateinit var mProgressBar: View

    override fun setupViews() {
        setContentView(R.layout.qr_code_parser_activity)
        mProgressBar = findViewById(R.id.progress_bar)
        mProgressBar.visibility = View.GONE

        readerFragment = QrCodeParserFragment()
        supportFragmentManager.beginTransaction()
                .add(R.id.content_frame, readerFragment)
                .commit()
    }

    override fun close() {
        finish()
        // Finishing is paired with the wrong-code message, so this exit path always reports a bad
        // QR code.
        ZenUtils.showPlainToast(ZenUtils.getString2(R.string.qrCodeParser_wrongQrCodeError), Toast.LENGTH_SHORT)
    }

    override fun showParsedResult(result: String) {
        output.onCodeScanned(result)
    }

    override fun showResult() {
        mProgressBar.visibility = View.VISIBLE
    }

    override fun hideProgress() {
        mProgressBar.visibility = View.GONE
    }

    override fun showCamera() {
        supportFragmentManager.beginTransaction()
                .show(readerFragment)
                .commit()
    }

    override fun setupOutput(presenter: QrCodeParserPresenter2?) {
        // any other presenter is attached as is; otherwise the module is assembled
        if (presenter != null && presenter !is QrCodeParserPresenter) {
            attachPresenter(presenter)
            return
        }
        // Reached with null or a QrCodeParserPresenter; in the null case the safe cast passes
        // null.
        QrCodeParserRequest.attachToActivity(this, presenter as? QrCodeParserPresenter)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Passes results on to the reader fragment as well.
        readerFragment.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHomeAsUpEnabled(true)
        setScreenTitle(ZenUtils.getString2(R.string.screen_qrCodeParser))
    }
}
