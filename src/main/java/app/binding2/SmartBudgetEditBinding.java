/*
 * Binds the smart budget edit form: a LinearLayout holding plan and residue input rows, labels for
 * average and last-month figures, and a save button. inflate builds the layout and hands the root
 * to bind. bind resolves fifteen child views in a fixed order. It either returns a binding holding
 * all of them or throws naming the first id it could not find. The class keeps no state beyond
 * these view references, so callers read and write the form through the public fields.
 */
package app.binding2;

import androidx.viewbinding.ViewBindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import ru.dalretra.android.R;
import ru.dalretra.android.widget.Button;
import ru.dalretra.android.widget.EditText;
import ru.dalretra.android.widget.TextView;

public final class SmartBudgetEditBinding {
    private final LinearLayout rootView;

    public final Button btnSave;

    public final EditText etPlan;

    public final EditText etResidue;

    public final TextView tvAverageLabel;

    /**
     * Typed as the imported Button widget despite the tv prefix, so the cast in bind targets
     * Button, not TextView.
     */
    public final Button tvAverageValue;

    public final TextView tvLastMonthLabel;

    /**
     * Also a Button despite its tv prefix; keep this type and the cast in bind in step.
     */
    public final Button tvLastMonthValue;

    public final TextView tvPlanCurrency;

    public final TextView tvPlanLabel;

    public final TextView tvResidueCurrency;

    public final TextView tvResidueLabel;

    public final ConstraintLayout viewPlan;

    /**
     * Held as a plain View, so bind applies no cast and accepts any view type under this id.
     */
    public final View viewPlanDivider;

    public final ConstraintLayout viewResidue;

    public final View viewResidueDivider;

    private SmartBudgetEditBinding(LinearLayout rootView, Button btnSave,
            EditText etPlan, EditText etResidue,
            TextView tvAverageLabel, Button tvAverageValue,
            TextView tvLastMonthLabel, Button tvLastMonthValue,
            TextView tvPlanCurrency, TextView tvPlanLabel,
            TextView tvResidueCurrency, TextView tvResidueLabel,
            ConstraintLayout viewPlan, View viewPlanDivider,
            ConstraintLayout viewResidue, View viewResidueDivider) {
        this.rootView = rootView;
        this.btnSave = btnSave;
        this.etPlan = etPlan;
        this.etResidue = etResidue;
        this.tvAverageLabel = tvAverageLabel;
        this.tvAverageValue = tvAverageValue;
        this.tvLastMonthLabel = tvLastMonthLabel;
        this.tvLastMonthValue = tvLastMonthValue;
        this.tvPlanCurrency = tvPlanCurrency;
        this.tvPlanLabel = tvPlanLabel;
        this.tvResidueCurrency = tvResidueCurrency;
        this.tvResidueLabel = tvResidueLabel;
        this.viewPlan = viewPlan;
        this.viewPlanDivider = viewPlanDivider;
        this.viewResidue = viewResidue;
        this.viewResidueDivider = viewResidueDivider;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static SmartBudgetEditBinding inflate(LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        // The parent only lends layout params during inflation; attaching is done by addView,
        // which needs a non-null parent when attachToParent is true.
        View root = inflater.inflate(R.layout.fragment_smartbudget_edit, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Each lookup must succeed before the next one runs. If etPlan and viewResidue are both
     * absent, btnSave is found, etPlan fails and the block exits at once, so the message names
     * etPlan and viewResidue is never searched.
     */
    public static SmartBudgetEditBinding bind(View rootView) {
        // Leaves the block with the id of the first missing view.
        int id;
        missingId: {
            id = R.id.btnSave;
            Button btnSave = (Button) ViewBindings.findChildViewById(rootView, id);
            if (btnSave == null) {
                break missingId;
            }

            id = R.id.etPlan;
            EditText etPlan = (EditText) ViewBindings.findChildViewById(rootView, id);
            if (etPlan == null) {
                break missingId;
            }

            id = R.id.etResidue;
            EditText etResidue = (EditText) ViewBindings.findChildViewById(rootView, id);
            if (etResidue == null) {
                break missingId;
            }

            id = R.id.tvAverageLabel;
            TextView tvAverageLabel = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (tvAverageLabel == null) {
                break missingId;
            }

            // Cast to Button. A view of a different class under tvAverageValue throws
            // ClassCastException here rather than the missing-view NullPointerException.
            id = R.id.tvAverageValue;
            Button tvAverageValue = (Button) ViewBindings.findChildViewById(rootView, id);
            if (tvAverageValue == null) {
                break missingId;
            }

            id = R.id.tvLastMonthLabel;
            TextView tvLastMonthLabel = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (tvLastMonthLabel == null) {
                break missingId;
            }

            // Same Button cast as tvAverageValue, for the last-month figure.
            id = R.id.tvLastMonthValue;
            Button tvLastMonthValue = (Button) ViewBindings.findChildViewById(rootView, id);
            if (tvLastMonthValue == null) {
                break missingId;
            }

            id = R.id.tvPlanCurrency;
            TextView tvPlanCurrency = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (tvPlanCurrency == null) {
                break missingId;
            }

            id = R.id.tvPlanLabel;
            TextView tvPlanLabel = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (tvPlanLabel == null) {
                break missingId;
            }

            id = R.id.tvResidueCurrency;
            TextView tvResidueCurrency = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (tvResidueCurrency == null) {
                break missingId;
            }

            id = R.id.tvResidueLabel;
            TextView tvResidueLabel = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (tvResidueLabel == null) {
                break missingId;
            }

            // viewPlan and viewResidue are looked up independently of the fields inside them. The
            // lookups only check that each id exists under rootView, not that etPlan actually sits
            // inside viewPlan.
            id = R.id.viewPlan;
            ConstraintLayout viewPlan = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
            if (viewPlan == null) {
                break missingId;
            }

            // No cast, matching the plain View type of the field.
            id = R.id.viewPlanDivider;
            View viewPlanDivider = ViewBindings.findChildViewById(rootView, id);
            if (viewPlanDivider == null) {
                break missingId;
            }

            id = R.id.viewResidue;
            ConstraintLayout viewResidue = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
            if (viewResidue == null) {
                break missingId;
            }

            id = R.id.viewResidueDivider;
            View viewResidueDivider = ViewBindings.findChildViewById(rootView, id);
            if (viewResidueDivider == null) {
                break missingId;
            }

            // The root is cast to LinearLayout only after all fifteen lookups succeed, so a root
            // of another type with every child present fails here with ClassCastException.
            return new SmartBudgetEditBinding((LinearLayout) rootView, btnSave, etPlan, etResidue,
                    tvAverageLabel, tvAverageValue, tvLastMonthLabel, tvLastMonthValue,
                    tvPlanCurrency, tvPlanLabel, tvResidueCurrency, tvResidueLabel, viewPlan,
                    viewPlanDivider, viewResidue, viewResidueDivider);
        }
        // Reached only through a break, so id names the single view whose lookup returned null.
        throw new NullPointerException("Missing required view with ID: "
              .concat(rootView.getResources().getResourceName(id)));
    }
}
