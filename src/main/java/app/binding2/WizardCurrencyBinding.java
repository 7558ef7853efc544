/*
 * Binds the currency wizard screen. inflate builds a ConstraintLayout tree and bind resolves a
 * done button, two instrument cells, a title and a text. bind returns them as fields or throws
 * when one is missing. The root is stored twice, as rootView and contentLayout, so getRoot and
 * contentLayout return the same object.
 */
package app.binding2;

import androidx.viewbinding.ViewBindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import ru.dalretra.android.R;
import ru.dalretra.android.presentation.view.wizard.currency.InstrumentCell;
import ru.dalretra.android.widget.Button;
import ru.dalretra.android.widget.TextView;

public final class WizardCurrencyBinding {
    private final ConstraintLayout rootView;

    public final Button btnDone;

    /**
     * Filled from the view with id btnChooseCurrency, not btnSelectCurrency. Renaming either side
     * means updating bind.
     */
    public final InstrumentCell btnSelectCurrency;

    public final ConstraintLayout contentLayout;

    public final TextView tvText;

    public final TextView tvTitle;

    public final InstrumentCell viewSelectedCurrency;

    private WizardCurrencyBinding(ConstraintLayout rootView,
            Button btnDone, InstrumentCell btnSelectCurrency,
            ConstraintLayout contentLayout, TextView tvText,
            TextView tvTitle, InstrumentCell viewSelectedCurrency) {
        this.rootView = rootView;
        this.btnDone = btnDone;
        this.btnSelectCurrency = btnSelectCurrency;
        this.contentLayout = contentLayout;
        this.tvText = tvText;
        this.tvTitle = tvTitle;
        this.viewSelectedCurrency = viewSelectedCurrency;
    }

    public ConstraintLayout getRoot() {
        return rootView;
    }

    public static WizardCurrencyBinding inflate(LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        // The parent only lends layout params while inflating; addView attaches the root and needs
        // a non-null parent when attachToParent is true.
        View root = inflater.inflate(R.layout.wizard_currency_fragment, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static WizardCurrencyBinding bind(View rootView) {
        // Leaves the block with the id of the first missing view.
        int id;
        missingId: {
            // btnChooseCurrency is looked up before btnDone, so when both are absent the message
            // names btnChooseCurrency.
            id = R.id.btnChooseCurrency;
            InstrumentCell btnSelectCurrency = (InstrumentCell) ViewBindings.findChildViewById(rootView, id);
            if (btnSelectCurrency == null) {
                break missingId;
            }

            id = R.id.btnDone;
            Button btnDone = (Button) ViewBindings.findChildViewById(rootView, id);
            if (btnDone == null) {
                break missingId;
            }

            // contentLayout is the cast root, not a child lookup, so it never takes the
            // missing-view path. A root of another type throws ClassCastException here, after the
            // first two lookups succeed.
            ConstraintLayout contentLayout = (ConstraintLayout) rootView;

            id = R.id.tvText;
            TextView tvText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (tvText == null) {
                break missingId;
            }

            id = R.id.tvTitle;
            TextView tvTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (tvTitle == null) {
                break missingId;
            }

            id = R.id.viewSelectedCurrency;
            // viewSelectedCurrency shares the InstrumentCell type with btnSelectCurrency, but the
            // two are distinct ids and are checked separately.
            InstrumentCell viewSelectedCurrency = (InstrumentCell) ViewBindings.findChildViewById(rootView, id);
            if (viewSelectedCurrency == null) {
                break missingId;
            }

            // contentLayout goes in as both rootView and contentLayout. The argument order puts
            // btnDone before btnSelectCurrency, following the constructor rather than the lookup
            // order.
            return new WizardCurrencyBinding(contentLayout, btnDone,
                    btnSelectCurrency, contentLayout, tvText, tvTitle,
                    viewSelectedCurrency);
        }
        // Reached only through a break. id holds one of the five looked-up ids, never one for
        // contentLayout.
        throw new NullPointerException("Missing required view with ID: "
              .concat(rootView.getResources().getResourceName(id)));
    }
}
