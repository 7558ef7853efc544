/*
 * Edits the free-money prediction settings: two dates, a notification switch and a spending limit.
 * Construction injects the presenter, onViewCreated starts it, and showPrediction, the
 * PredictionView callback, fills the fields and wires both date pickers. The pickers update date1
 * and date2, and the user edits the limit text directly. The save menu item builds a
 * FreeMoneyNotificationState from these values, hands it to the presenter, posts a saved event and
 * closes the activity.
 */
package ru.dalretra.android.presentation.view.prediction

import android.app.DatePickerDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.DatePicker
import androidx.lifecycle.lifecycleScope
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import app.binding2.FragmentFreeMoneyWidgetSettingsBinding
import inject.PresenterProvider
import java.text.SimpleDateFormat
import java.util.Locale
import javax.inject.Inject
import prediction.FreeMoneyNotificationState
import ru.dalretra.android.R
import ru.dalretra.android.DalreTra
import ru.dalretra.android.fragments.BaseZenFragment
import ru.dalretra.android.presentation.subcomponents.PredictionSettingsModule
import ru.dalretra.android.support.SessionCache
import ru.dalretra.android.support.ZenUtils
import ru.dalretra.mobile.platform.DateBuilder
import ru.dalretra.mobile.platform.DateFactory
import ru.dalretra.mobile.platform.Decimal
import ru.dalretra.mobile.platform.DecimalUtils
import ru.dalretra.mobile.platform.PlatformDate
import ru.dalretra.mobile.presentation.presenter.prediction.PredictionActions
import ru.dalretra.mobile.presentation.presenter.prediction.PredictionView
import ru.dalretra.android.fragments.DashboardFragment

class PredictionFragment : BaseZenFragment(), PredictionView {
    /**
     * Non-null only from onCreateView until onDestroyView; reading binding outside that span
     * throws.
     */
    private var _binding: FragmentFreeMoneyWidgetSettingsBinding? = null

    @Inject
    lateinit var presenterProvider: PresenterProvider<PredictionActions>
    private var presenter: PredictionActions

    /**
     * Day number then abbreviated month name, in the device's default locale; it is used only for
     * display, and the chosen dates are kept as PlatformDate.
     */
    private val dateFormatPattern = "d MMM"

    /**
     * Dates last chosen or shown; both stay at the PlatformDate() default until showPrediction or
     * a picker sets them, and save sends them as they are.
     */
    private var date1 = PlatformDate()
    private var date2 = PlatformDate()

    /** The limit last shown, kept on save when the field holds no number. */
    private var shownLimit = Decimal.ZERO

    private val binding
        get() = _binding!!

    /**
     * Injection must run before presenterProvider.get(), since presenterProvider is lateinit; both
     * happen at construction, so presenter is ready before any lifecycle callback.
     */
    init {
        DalreTra.getAppComponent()
            .createLoginScreen(PredictionSettingsModule(this, lifecycleScope))
            .inject(this)
        presenter = presenterProvider.get()
    }

    /**
     * Each show method stores the date first, so the picker opens on it and save sends it, then
     * writes its text; this needs a live binding.
     */
    private fun showDate2(date: PlatformDate) {
        date2 = date
        binding.date2Edit.setText(SimpleDateFormat(dateFormatPattern, Locale.getDefault()).format(date.date))
    }

    private fun showDate1(date: PlatformDate) {
        date1 = date
        binding.date1Edit.setText(SimpleDateFormat(dateFormatPattern, Locale.getDefault()).format(date.date))
    }

    /**
     * DatePickerDialog passes a zero-based month, which goes straight to DateFactory.create, just
     * as DateBuilder.month seeds the dialog, so both must use the same month base.
     */
    private fun onDate1Set(view: DatePicker, year: Int, month: Int, day: Int) {
        showDate1(DateFactory.create(year, month, day))
    }

    private fun openDate1Picker(dateSetListener: DatePickerDialog.OnDateSetListener, view: View) {
        val dateBuilder = DateBuilder.newInstance().apply { setDate(date1) }
        val dialog = DatePickerDialog(
            requireContext(),
            R.style.BlueTheme_Dialog,
            dateSetListener,
            dateBuilder.get(DateBuilder.year),
            dateBuilder.get(DateBuilder.month),
            dateBuilder.get(DateBuilder.dayOfMonth)
        )
        dialog.show()
    }

    private fun onDate2Set(view: DatePicker, year: Int, month: Int, day: Int) {
        showDate2(DateFactory.create(year, month, day))
    }

    private fun openDate2Picker(dateSetListener: DatePickerDialog.OnDateSetListener, view: View) {
        val dateBuilder = DateBuilder.newInstance().apply { setDate(date2) }
        val dialog = DatePickerDialog(
            requireContext(),
            R.style.BlueTheme_Dialog,
            dateSetListener,
            dateBuilder.get(DateBuilder.year),
            dateBuilder.get(DateBuilder.month),
            dateBuilder.get(DateBuilder.dayOfMonth)
        )
        dialog.show()
    }

    /**
     * Tapping the limit row focuses the field with the keyboard and puts the cursor after the
     * existing text.
     */
    private fun onAmountLabelClicked(view: View) {
        ZenUtils.showKeyboardOnFocus(binding.limitEdit)
        binding.limitEdit.setSelection(binding.limitEdit.text!!.length)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentFreeMoneyWidgetSettingsBinding.inflate(inflater, container, false)
        // A calendar icon goes at the end side of each date field; relative placement follows the
        // layout direction.
        binding.date1Edit.setCompoundDrawablesRelativeWithIntrinsicBounds(
            null,
            null,
            VectorDrawableCompat.create(resources, R.drawable.ic_calendar_outline, activity?.theme),
            null
        )
        binding.date2Edit.setCompoundDrawablesRelativeWithIntrinsicBounds(
            null,
            null,
            VectorDrawableCompat.create(resources, R.drawable.ic_calendar_outline, activity?.theme),
            null
        )
        return binding.root
    }

    override fun showPrediction(settings: FreeMoneyNotificationState) {
        // Returns early when no view exists, as after onDestroyView, since reading binding would
        // throw.
        if (_binding == null) return

        showDate1(settings.getNextDate())
        // Listeners are set here, not in onCreateView, so a date can only be picked once settings
        // have been shown.
        val date1SetListener = DatePickerDialog.OnDateSetListener { m, year, month, day -> onDate1Set(m, year, month, day) }
        binding.date1Edit.setOnClickListener { openDate1Picker(date1SetListener, it) }
        showDate2(settings.getFurtherDate())
        val date2SetListener = DatePickerDialog.OnDateSetListener { m, year, month, day -> onDate2Set(m, year, month, day) }
        binding.date2Edit.setOnClickListener { openDate2Picker(date2SetListener, it) }
        binding.notificationsSwitch.isChecked = settings.isNotificationsEnabled()
        // Trailing zeros are stripped and plain notation is kept, so 1500.00 shows as 1500 rather
        // than 1.5E+3.
        val limitDecimal = Decimal(settings.getLimit().toBigDecimal().stripTrailingZeros().toPlainString())
        shownLimit = limitDecimal
        // When DecimalUtils.hasValue rejects the limit, the field is left empty instead of showing
        // a number.
        if (DecimalUtils.hasValue(limitDecimal)) {
            binding.limitEdit.setText(limitDecimal.toString())
        } else {
            binding.limitEdit.setText("")
        }
        // Symbol of the current user's currency, shown beside the limit field.
        binding.limitCurrencyText.text =
            SessionCache.getInstrument(SessionCache.getCurrentUser().currency)
                .getSymbol()
    }

    override fun onDestroyView() {
        // Cleared before super so the view hierarchy is not held after it is destroyed; later
        // binding reads would throw.
        _binding = null
        super.onDestroyView()
    }

    override fun populateMenu(menu: Menu, inflater: MenuInflater) {
        super.populateMenu(menu, inflater)
        optionsMenu = menu
        // Inflates the save item only into an empty menu, so repeated calls don't add it twice.
        if (optionsMenu!!.size() == 0)
            inflater.inflate(R.menu.save, optionsMenu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.save_item) {
            val limitString = binding.limitEdit.text.toString().trim()
            // Surrounding spaces are trimmed, and blank input saves as zero; a field that is no
            // number, such as a lone separator, keeps the limit last shown.
            val limit = if (limitString.isNotEmpty()) {
                try {
                    Decimal(limitString)
                } catch (e: NumberFormatException) {
                    shownLimit
                }
            } else Decimal.ZERO
            // Order: the presenter gets the settings first, then the dashboard event is posted,
            // then the hosting activity is finished.
            val settings = FreeMoneyNotificationState(
                date1,
                date2,
                binding.notificationsSwitch.isChecked,
                limit
            )
            presenter.onPredictionChanged(settings)
            DalreTra.getEventBus().post(DashboardFragment.WidgetSettingsSavedEvent())
            activity?.finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        super.onPause()
        // Hides the keyboard that the limit field may have opened when the screen leaves the
        // foreground.
        ZenUtils.hideKeyboard()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.limitLayout.setOnClickListener { onAmountLabelClicked(it) }
        // The click listener needs the binding from onCreateView; presenter.onStart comes last so
        // the view exists when the presenter reports back.
        presenter.onStart()
    }
}
