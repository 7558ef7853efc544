package ru.dalretra.android.activities;

import androidx.fragment.app.Fragment;

import activity.host.ToolbarActivity;

import ru.dalretra.android.R;
import ru.dalretra.android.fragments.EditRequiredChallengeFragment;
import ru.dalretra.android.fragments.EditSumForPeriodChallengeFragment;
import ru.dalretra.android.fragments.SavingsWidgetSettingsFragment;
import ru.dalretra.android.presentation.view.prediction.PredictionFragment;
import ru.dalretra.android.presentation.view.smartbudget.SmartBudgetWidgetSettingsFragment;

/**
 * Settings of one dashboard widget; EXTRA_WIDGET_TYPE names the widget. A type without settings
 * closes the screen.
 */
public class WidgetSettingsActivity extends ToolbarActivity {

    static Fragment createSettingsFragment(String type) {
        if ("WIDGET_TYPE_SMART_BUDGET".equals(type)) return new SmartBudgetWidgetSettingsFragment();
        if ("WIDGET_TYPE_SAVINGS".equals(type)) return new SavingsWidgetSettingsFragment();
        if ("WIDGET_TYPE_FREE_MONEY".equals(type)) return new PredictionFragment();
        if ("sum_for_period".equals(type)) return new EditSumForPeriodChallengeFragment();
        if ("50/20/30".equals(type)) return new EditRequiredChallengeFragment();
        return null;
    }

    @Override
    protected void beforeToolbarInit() {
        setContentView(R.layout.toolbar_activity);
    }

    @Override
    protected void onAfterCreate() {
        if (getSupportFragmentManager().findFragmentById(R.id.content_frame) != null) return;
        Fragment fragment = createSettingsFragment(getIntent().getStringExtra("EXTRA_WIDGET_TYPE"));
        if (fragment == null) {
            finish();
            return;
        }
        getSupportFragmentManager().beginTransaction().add(R.id.content_frame, fragment).commit();
    }
}
