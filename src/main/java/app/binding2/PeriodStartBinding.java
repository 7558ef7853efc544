/*
 * Binds the dialog_period_start layout: a ConstraintLayout root holding a done button, a
 * WheelDayPicker and an included sub-layout whose own views are bound by RootBinding.bind. inflate
 * creates the tree and passes it to bind. bind checks the three ids in order and throws a
 * NullPointerException naming the first one missing.
 */
package app.binding2;

import androidx.viewbinding.ViewBindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.aigestudio.wheelpicker.widgets.WheelDayPicker;

import ru.dalretra.android.R;
import ru.dalretra.android.widget.Button;


public final class PeriodStartBinding {
    private final ConstraintLayout root;

    public final Button doneButton;

    public final WheelDayPicker dayWheel;

    public final RootBinding includedPeriod;

    private PeriodStartBinding(ConstraintLayout root, Button doneButton, WheelDayPicker dayWheel,
            RootBinding includedPeriod) {
        this.root = root;
        this.doneButton = doneButton;
        this.dayWheel = dayWheel;
        this.includedPeriod = includedPeriod;
    }

    public static PeriodStartBinding bind(View rootView) {
        int id;
        id = R.id.btnDone;
        Button doneButton = (Button) ViewBindings.findChildViewById(rootView, id);
        if (doneButton != null) {
            id = R.id.day_wheel;
            WheelDayPicker dayWheel = (WheelDayPicker) ViewBindings.findChildViewById(rootView, id);
            if (dayWheel != null) {
                id = R.id.include;
                // The included view is fetched as a plain View and handed to RootBinding.bind. An
                // exception thrown inside that call propagates out of this bind unchanged, so the
                // message below only covers the three ids checked here.
                View includePeriod = ViewBindings.findChildViewById(rootView, id);
                if (includePeriod != null) {
                    RootBinding includedPeriod = RootBinding.bind(includePeriod);
                    return new PeriodStartBinding((ConstraintLayout) rootView, doneButton, dayWheel, includedPeriod);
                }
            }
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    public static PeriodStartBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // The parent supplies layout parameters only; when attachment is requested, addView does
        // it afterwards, which needs a non-null parent.
        View root = inflater.inflate(R.layout.dialog_period_start, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public ConstraintLayout getRoot() {
        return root;
    }
}
