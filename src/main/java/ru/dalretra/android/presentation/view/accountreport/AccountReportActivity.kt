/*
 * Shows a balance report passed to this activity as JSON in its intent. The factory encodes the
 * report into an extra. onCreate decodes it and converts it into the fragment's Report model,
 * including pie-chart segment angles for each currency. It then places the fragment in the content
 * frame. The up arrow acts as back.
 */
package ru.dalretra.android.presentation.view.accountreport

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.fragment.app.Fragment
import app.accounts.view.BalanceReport
import app.budget.Instrument2
import activity.host.ToolbarActivity
import kotlinx.serialization.json.Json
import ru.dalretra.android.R
import ru.dalretra.android.fragments.AccountReportFragment
import ru.dalretra.android.widget.PieChart

class AccountReportActivity : ToolbarActivity() {


    companion object Factory {
        fun createIntent(context: Context, report: BalanceReport): Intent {
            val result = Intent(context, AccountReportActivity::class.java)
            // The "report" key must match the extra read in onCreate.
            result.putExtra("report", Json.Default.encodeToString(BalanceReport.serializer(), report))
            return result
        }
    }

    private fun showFragment(fragment: Fragment) {
        // The first fragment is added without a back-stack entry. Later fragments replace it with
        // a slide animation and are pushed under their class name, so back returns to the previous
        // one.
        if (supportFragmentManager.fragments.isEmpty()) {
            supportFragmentManager.beginTransaction()
                    .add(R.id.content_frame, fragment, fragment.javaClass.name)
                    .commit()
        } else {
            supportFragmentManager.beginTransaction()
                    .setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right)
                    .replace(R.id.content_frame, fragment, fragment.javaClass.name)
                    .addToBackStack(fragment.javaClass.name)
                    .commit()
        }
    }

    private fun createReportFragment(balanceReport: BalanceReport): AccountReportFragment {
        val report = AccountReportFragment.Report()

        // main
        report.totalBalance = balanceReport.totalBalance.sum.value
        report.totalHave = balanceReport.totalHave.sum.value
        report.totalMinus = balanceReport.totalMinus.sum.value
        report.balance = balanceReport.balance.sum.value
        report.have = balanceReport.have.sum.value
        report.minus = balanceReport.minus.sum.value
        report.lend = balanceReport.lend.sum.value
        report.debt = balanceReport.debt.sum.value
        // The balance instrument is assumed to be Instrument2.Data. Any other kind makes this cast
        // throw ClassCastException.
        report.symbol = (balanceReport.balance.instrument as Instrument2.Data).symbol

        // currencies
        report.currencies = balanceReport.currencyReports.map {
            val item = AccountReportFragment.CurrencyItem()
            item.id = it.id
            item.symbol = it.symbol
            item.sum = it.sum.value
            item.equivalent = it.equivalent.value
            item.percent = it.percent.value
            item
        }.toTypedArray()

        // Segments form a ring from radius 0.75 to 1.0. Each segment starts where the previous one
        // ended, its percent is turned into radians, and its colour is picked by index.
        var angle = 0.0
        for (i in report.currencies.indices) {
            val item = report.currencies[i]
            item.innerRadius = 0.75f
            item.outerRadius = 1.0f
            item.startAngle = angle
            item.color = PieChart.getPaletteColor(i)
            // The last segment always ends at 2π, whatever its percent, so the ring closes. For
            // example, 30, 30 and 40 give 0 to 0.6π, 0.6π to 1.2π, and 1.2π to 2π.
            if (i == report.currencies.size - 1) {
                item.endAngle = Math.PI * 2
            } else {
                angle += item.percent.toDouble() * 2.0 * Math.PI / 100
                item.endAngle = angle
            }
        }

        return AccountReportFragment.newInstance(report)
    }

    override fun beforeToolbarInit() {
        super.beforeToolbarInit()
        // The layout is set here so the toolbar view exists before initToolbar sets its title.
        setContentView(R.layout.empty_white_toolbar_activity)
    }

    override fun initToolbar() {
        super.initToolbar()
        toolbar.setTitle(getString(R.string.accountReport_title))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val report = intent.getStringExtra("report")?.let {
            Json.Default.decodeFromString(BalanceReport.serializer(), it)
        }
        // On recreation the fragment manager restores the existing fragment, so a new one is added
        // only on first creation. A missing extra leaves the frame empty.
        if (report != null && savedInstanceState == null) {
            val fragment = createReportFragment(report)
            showFragment(fragment)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The action-bar home (up) arrow is routed to onBackPressed, so it pops the same back
        // stack.
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        } else {
            return super.onOptionsItemSelected(item)
        }
    }
}
