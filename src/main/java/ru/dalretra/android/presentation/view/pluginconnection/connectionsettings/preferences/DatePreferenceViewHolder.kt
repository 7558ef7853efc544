/*
 * Shows a date preference as two chips: one for the date six months before today and one for any
 * other date, which is picked on day, month and year wheels in a panel that the second chip
 * toggles. The adapter must call bind before setListener, because bind stores the preference and
 * decides which chip applies, and setListener reads that choice to check a chip. In the six-month
 * case, setListener also reports the key at once. Every wheel selection rebuilds the value from
 * the year wheel, selectedMonth and the day wheel, and reports it through the listener.
 */
package ru.dalretra.android.presentation.view.pluginconnection.connectionsettings.preferences

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import com.aigestudio.wheelpicker.WheelPicker
import com.aigestudio.wheelpicker.widgets.WheelDayPicker
import com.aigestudio.wheelpicker.widgets.WheelYearPicker
import com.google.android.material.chip.Chip
import com.google.android.material.textfield.TextInputLayout
import java.text.DateFormatSymbols
import java.util.Calendar
import java.util.Date
import ru.dalretra.android.R
import ru.dalretra.android.support.DateHelper
import ru.dalretra.mobile.data.plugin.preferences.DatePreference
import ru.dalretra.mobile.platform.DateFactory
import ru.dalretra.mobile.platform.DateUtils as DateUtils2
import ru.dalretra.mobile.platform.PlatformDate
import ru.dalretra.mobile.platform.DateBuilder
import ru.dalretra.mobile.platform.toDate
import ru.dalretra.mobile.platform.toDateBuilder

class DatePreferenceViewHolder(itemView: View) : PreferenceViewHolder(itemView) {

    companion object Factory {
        private fun inflateItem(container: ViewGroup): View {
            val inflater = LayoutInflater.from(container.context)
            val item = inflater.inflate(
                R.layout.list_item_plugin_connection_preference_date,
                container,
                false
            )
            return item
        }

        /**
         * Looks up every lateinit view before returning, so bind and setListener can use them on
         * their first call.
         */
        fun create(container: ViewGroup): DatePreferenceViewHolder {
            val root = inflateItem(container)
            val holder = DatePreferenceViewHolder(root)
            holder.apply {
                tlWrapper = root.findViewById(R.id.tlWrapper)
                anotherDateChip = root.findViewById(R.id.chipAnotherDate)
                monthDateChip = root.findViewById(R.id.chipSixMonth)
                // The label is "6" followed by the plural form of months for a quantity of six.
                monthDateChip.text =
                    "6 ${root.context.resources.getQuantityString(R.plurals.plural_months, 6)}"
                datePanel = root.findViewById(R.id.chooseDatesPanel)
                dayWheel = root.findViewById(R.id.day_wheel)
                monthWheel = root.findViewById(R.id.month_wheel)
                yearWheel = root.findViewById(R.id.year_wheel)
            }
            return holder
        }
    }


    private lateinit var preference: DatePreference
    /**
     * Mirrors the row's validity; it is set back to true once a committed value is non-null.
     */
    private var valid = true

    /**
     * True when the stored value is anything but six months before today, null included; it
     * decides which chip is checked.
     */
    private var anotherDateSelected = false
    /**
     * Zero-based month index, as on Calendar, kept apart from the month wheel so the year listener
     * can clamp it.
     */
    private var selectedMonth = 0

    /**
     * Captured once when the holder is built, so "today" and the six-month date stay fixed for the
     * holder's life.
     */
    private val today = Calendar.getInstance()
    /**
     * Month names of the default locale, January first, so list index 0 holds months[0].
     */
    private val monthNames = (1..12).map { getMonthName(it) }

    /**
     * Subtracts six months from the captured today on each call, so repeated calls give the same
     * date.
     */
    private fun getSixMonthsAgo() = PlatformDate(today.time).toDateBuilder().apply { add(DateBuilder.month, -6) }.toDate()
    private fun getMonthName(i: Int): String = DateFormatSymbols().months[i - 1]

    private lateinit var anotherDateChip: Chip
    private lateinit var monthDateChip: Chip
    private lateinit var tlWrapper: TextInputLayout
    private lateinit var datePanel: ConstraintLayout
    private lateinit var dayWheel: WheelDayPicker
    private lateinit var monthWheel: WheelPicker
    private lateinit var yearWheel: WheelYearPicker


    private fun updatePickers(fillWith: Boolean) {
        // With fillWith false, the wheels show today rather than the stored value.
        val preferenceDate = if (fillWith) preference.value else null
        val date = when {
            preferenceDate != null -> Calendar.getInstance().apply { time = preferenceDate.toDate() }
            else -> today
        }
        // Year positions count from 1900, so the year 2020 sits at position 120.
        yearWheel.yearStart = 1900
        yearWheel.yearEnd = today.get(Calendar.YEAR)
        // Runs before the selections below so that the month list and day range already fit the
        // target year and month.
        updateDayWheel(date.get(Calendar.YEAR), date.get(Calendar.MONTH))
        yearWheel.setSelectedItemPosition(date.get(Calendar.YEAR) - yearWheel.yearStart, false)
        monthWheel.setSelectedItemPosition(date.get(Calendar.MONTH), false)
        selectedMonth = date.get(Calendar.MONTH)
        // Wheel positions are zero-based, so day 15 is position 14.
        dayWheel.setSelectedItemPosition(date.get(Calendar.DAY_OF_MONTH) - 1, false)
    }

    // A date counts as "another date" unless it is exactly six months before today
    private fun isAnotherDate(date: Date?): Boolean {
        // A null date also counts, so a preference with no value opens on the another-date chip.
        return date == null || DateHelper.daysBetween(date, getSixMonthsAgo().toDate()) != 0L
    }

    private fun onAnotherDateClicked(listener: PreferencesAdapter.PreferenceChangeListener, view: View) {
        // Forced back to checked, so a second click on the chip only toggles the panel instead of
        // unchecking it.
        anotherDateChip.isChecked = true
        if (datePanel.visibility == View.VISIBLE) {
            datePanel.visibility = View.GONE
        } else {
            datePanel.visibility = View.VISIBLE
        }
        monthDateChip.isChecked = false
        // Only the switch away from the six-month chip commits the wheel date; later clicks just
        // show or hide the panel.
        if (!anotherDateSelected) {
            anotherDateSelected = true
            commitPreference(listener)
        }
    }

    private fun onMonthDateClicked(listener: PreferencesAdapter.PreferenceChangeListener, view: View) {
        monthDateChip.isChecked = true
        anotherDateChip.isChecked = false
        datePanel.visibility = View.GONE
        // Writing and reporting happen only on a real switch, so repeated clicks do nothing more.
        if (anotherDateSelected) {
            anotherDateSelected = false
            preference.value = getSixMonthsAgo()
            listener.onPreferenceChanged(preference.key)
        }
    }

    private fun updateAnotherDateText(value: PlatformDate?) {
        anotherDateChip.text =
            itemView.context.getString(
                R.string.period_from,
                DateHelper.formatDate("dd.MM.yyyy", value?.toDate())
            )

    }

    /**
     * Takes a zero-based month; the day wheel wants it one-based, hence month + 1.
     */
    private fun updateDayWheel(year: Int, month: Int) {
        // In the current year, only months up to today are offered: with today in April,
        // Calendar.MONTH is 3 and four names, January to April, remain.
        val maxMonth = if (year == today.get(Calendar.YEAR)) {
            today.get(Calendar.MONTH) + 1
        } else {
            12
        }
        if (monthWheel.data.size != maxMonth) {
            monthWheel.data = monthNames.take(maxMonth)
        }
        // Skips resetting the day wheel when year and month are unchanged.
        if (dayWheel.year == year && dayWheel.month == month + 1) {
            return
        }
        dayWheel.setYearAndMonth(year, month + 1)
    }


    private fun commitPreference(listener: PreferencesAdapter.PreferenceChangeListener) {
        // selectedMonth is the zero-based index kept by the wheel listeners; it is not read from
        // the month wheel here.
        preference.value = DateFactory.create(yearWheel.currentYear, selectedMonth, dayWheel.currentDay)
        listener.onPreferenceChanged(preference.key)
        updateAnotherDateText(preference.value)
        // Clears an error shown by bind as soon as a non-null date is committed.
        if (tlWrapper.isErrorEnabled) {
            if (preference.value != null) {
                valid = true
                tlWrapper.isErrorEnabled = false
                tlWrapper.error = null
            }
        }
    }

    override fun bind(data: PluginConnectionPreference) {
        if (data.preference is DatePreference) {
            preference = data.preference

            valid = data.valid
            tlWrapper.hint = preference.title
            if (valid) {
                tlWrapper.isErrorEnabled = false
                tlWrapper.error = null
            } else {
                tlWrapper.isErrorEnabled = true
                // A blank message turns on the error styling without showing any text under the
                // field.
                tlWrapper.error = " "
            }
            val value = data.preference.value
            // Chooses the chip from the stored value, then fills the wheels from that value only
            // in the another-date case.
            anotherDateSelected = isAnotherDate(value?.toDate())
            updatePickers(anotherDateSelected)
        }
    }

    override fun setListener(listener: PreferencesAdapter.PreferenceChangeListener) {
        anotherDateChip.setOnClickListener { onAnotherDateClicked(listener, it) }
        monthDateChip.setOnClickListener { onMonthDateClicked(listener, it) }


        monthWheel.setOnWheelChangeListener(object : WheelPicker.OnWheelChangeListener {
            override fun onWheelScrolled(offset: Int) {
            }

            override fun onWheelScrollStateChanged(state: Int) {
            }

            // The position equals the zero-based month because the month list always starts at
            // January.
            override fun onWheelSelected(position: Int) {
                selectedMonth = position
                updateDayWheel(year = yearWheel.currentYear, month = position)
                commitPreference(listener)
            }
        })
        dayWheel.setOnWheelChangeListener(object : WheelPicker.OnWheelChangeListener {
            override fun onWheelScrolled(offset: Int) {
            }

            override fun onWheelScrollStateChanged(state: Int) {
            }

            override fun onWheelSelected(position: Int) {
                commitPreference(listener)
            }
        })
        yearWheel.setOnWheelChangeListener(object : WheelPicker.OnWheelChangeListener {
            override fun onWheelScrolled(offset: Int) {
            }

            override fun onWheelScrollStateChanged(state: Int) {
            }

            override fun onWheelSelected(position: Int) {
                val year = yearWheel.currentYear
                // Clamps the month when moving to the current year: a wheel on November (10) with
                // today in April gives 3, April.
                val monthPosition = minOf(
                    monthWheel.currentItemPosition,
                    if (year == today.get(Calendar.YEAR)) today.get(Calendar.MONTH) else 11
                )
                updateDayWheel(year = year, month = monthPosition)
                selectedMonth = monthPosition
                commitPreference(listener)
            }
        })


        // Runs after the listeners are set, using the choice that bind made.
        if (anotherDateSelected) {
            anotherDateChip.isChecked = true
            // The panel stays hidden until the chip is clicked, while the chip's text shows the
            // stored date.
            datePanel.visibility = View.GONE
            updateAnotherDateText(preference.value)
        } else {
            // Reports the key without writing a value, since bind found it already equal to the
            // six-month date.
            listener.onPreferenceChanged(preference.key)
            monthDateChip.isChecked = true
        }
    }
}
