/*
 * Hosts the money-flow detail screen: beforeToolbarInit sets the empty container layout, and
 * onCreate puts a MoneyFlowDetailFragment into its content_frame.
 */
package ru.dalretra.android.presentation.view.moneyflow

import android.content.Context
import android.content.Intent
import android.os.Bundle
import activity.host.ToolbarActivity
import ru.dalretra.android.R

/**
 * Активити для детального просмотра движения средств
 */
class MoneyFlowActivity : ToolbarActivity() {

    override fun beforeToolbarInit() {
        super.beforeToolbarInit()
        setContentView(R.layout.empty_activity)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs on every onCreate, including recreation with saved state, and replaces whatever
        // fragment was there with a new one.
        supportFragmentManager.beginTransaction()
            .replace(R.id.content_frame, MoneyFlowDetailFragment.create())
            .commit()
    }

    companion object {
        fun createIntent(context: Context): Intent {
            return Intent(context, MoneyFlowActivity::class.java)
        }
    }
}
