/*
 * Shows the main-screen toolbar in one of three modes: the balance, the balance masked as stars,
 * or a have amount with an optional available amount. The mode has no field of its own. The mode
 * getter reads it from app preferences on every access, and setMode writes it back only when
 * saveMode is true. setBalances keeps the formatted balance in balanceText, so a later switch to
 * BALANCE can show it again without new amounts.
 */
package ru.dalretra.android.presentation.view.mainscreen

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.widget.Toolbar
import amount.Amount
import ru.dalretra.android.R
import ru.dalretra.android.DalreTra
import ru.dalretra.android.support.ZenUtils
import ru.dalretra.android.widget.TextView

class BalanceToolbar(context: Context, attrs: AttributeSet) : Toolbar(context, attrs) {
    private val toolbarContent: FrameLayout =
        LayoutInflater.from(context).inflate(R.layout.layout_main_toolbar, this)
            .findViewById(R.id.toolbar_content)
    private val balanceContainer: View = toolbarContent.findViewById(R.id.balance_container)
    private val balanceLabel: TextView = balanceContainer.findViewById(R.id.balance_label)
    private val haveContainer: View = toolbarContent.findViewById(R.id.have_container)
    private val haveLabel: TextView = haveContainer.findViewById(R.id.have_label)
    private val availableContainer: View = haveContainer.findViewById(R.id.available_container)
    private val availableLabel: TextView = availableContainer.findViewById(R.id.available_label)
    /**
     * Last formatted balance, which BALANCE mode restores after HIDDEN replaced the label with
     * stars; null until setBalances runs.
     */
    private var balanceText: String? = null

    /**
     * Must stay below the view lookups, because properties and init blocks run in source order and
     * setMode uses those views.
     */
    init {
        setMode(mode, false)
    }

    fun setMode(mode: ToolbarMode, saveMode: Boolean) {
        when (mode) {
            ToolbarMode.BALANCE -> {
                haveContainer.visibility = View.GONE
                balanceContainer.visibility = View.VISIBLE
                balanceLabel.text = balanceText
            }
            ToolbarMode.HIDDEN -> {
                haveContainer.visibility = View.GONE
                balanceContainer.visibility = View.VISIBLE
                balanceLabel.text = "***"
            }
            // HAVE leaves balanceLabel as it was and only hides its container.
            ToolbarMode.HAVE -> {
                haveContainer.visibility = View.VISIBLE
                balanceContainer.visibility = View.GONE
            }
        }
        if (saveMode) {
            DalreTra.getPreferences().edit().putInt("toolbarHaveModeKey", mode.ordinal).apply()
        }
    }

    fun setBalances(balance: Amount<*>, have: Amount<*>, available: Amount<*>?) {
        balanceText = balance.format(locale = ZenUtils.getPlatformLocale())
        // In HIDDEN mode the stars stay on screen, but balanceText is still updated for a later
        // switch to BALANCE.
        if (mode != ToolbarMode.HIDDEN) {
            balanceLabel.text = balanceText
        }
        haveLabel.text = have.format(locale = ZenUtils.getPlatformLocale())
        if (available == null) {
            availableContainer.visibility = View.GONE
        } else {
            availableLabel.text = available.format(locale = ZenUtils.getPlatformLocale())
            availableContainer.visibility = View.VISIBLE
        }
    }

    val mode: ToolbarMode
        get() {
            // If getInt throws, the same key is read as a boolean: true maps to HAVE and false
            // maps to BALANCE.
            val index = try {
                DalreTra.getPreferences().getInt("toolbarHaveModeKey", 0)
            } catch (e: Throwable) {
                // the key may hold a boolean instead of an int
                if (DalreTra.getPreferences().getBoolean("toolbarHaveModeKey", true)) ToolbarMode.HAVE.ordinal else ToolbarMode.BALANCE.ordinal
            }.let {
                // Out-of-range numbers fall back to 0, which is BALANCE. For example, a stored 2
                // gives HIDDEN, while a stored 5 or -1 gives BALANCE.
                if (it < 0 || it >= ToolbarMode.values().size) {
                    0
                } else {
                    it
                }
            }
            return ToolbarMode.values()[index]
        }

    fun setOnClickListener(action: () -> Unit) {
        toolbarContent.setOnClickListener {
            action()
        }
    }

    /**
     * Stored by ordinal, so reordering or inserting constants changes what saved values mean.
     */
    enum class ToolbarMode {
        BALANCE, HAVE, HIDDEN
    }

    companion object
}
