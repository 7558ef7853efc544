/*
 * Binds the SMS parsing wizard screen. inflate builds a ConstraintLayout tree, and bind resolves
 * done and skip buttons, a title, a subtitle and an included privacy block. The privacy block has
 * its own binding: bind finds its root by id and hands it to PrivacyBinding.bind. The locals use
 * the layout's ids while the fields use other names, so done_button becomes btnDone, skip_button
 * btnSkip, subtitle tvSubtitle and title tvTitle.
 */
package app.binding2;

import androidx.viewbinding.ViewBindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import ru.dalretra.android.R;
import ru.dalretra.android.widget.Button;
import ru.dalretra.android.widget.TextView;

public final class WizardSmsParsingBinding {
    private final ConstraintLayout rootView;

    public final Button btnDone;

    public final ConstraintLayout contentLayout;

    public final Button btnSkip;

    public final TextView tvSubtitle;

    public final TextView tvTitle;

    /**
     * Holds a nested binding, not a view; the views inside the included layout are reached through
     * its fields.
     */
    public final PrivacyBinding viewPrivacy;

    private WizardSmsParsingBinding(ConstraintLayout rootView,
            Button btnDone, ConstraintLayout contentLayout,
            Button btnSkip, TextView tvSubtitle, TextView tvTitle,
            PrivacyBinding viewPrivacy) {
        this.rootView = rootView;
        this.btnDone = btnDone;
        this.contentLayout = contentLayout;
        this.btnSkip = btnSkip;
        this.tvSubtitle = tvSubtitle;
        this.tvTitle = tvTitle;
        this.viewPrivacy = viewPrivacy;
    }

    public ConstraintLayout getRoot() {
        return rootView;
    }

    public static WizardSmsParsingBinding inflate(LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        // The parent only supplies layout params during inflation; addView attaches the root and
        // needs a non-null parent when attachToParent is true.
        View root = inflater.inflate(R.layout.wizard_sms_parsing_fragment, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static WizardSmsParsingBinding bind(View rootView) {
        // Leaves the block with the id of the first missing view.
        int id;
        missingId: {
            // done_button is checked first, so a layout missing it fails before the root cast or
            // any other lookup.
            id = R.id.done_button;
            Button doneButton = (Button) ViewBindings.findChildViewById(rootView, id);
            if (doneButton == null) {
                break missingId;
            }

            // The root also serves as contentLayout. A root that is not a ConstraintLayout throws
            // ClassCastException here, once done_button was found.
            ConstraintLayout contentLayout = (ConstraintLayout) rootView;

            id = R.id.skip_button;
            Button skipButton = (Button) ViewBindings.findChildViewById(rootView, id);
            if (skipButton == null) {
                break missingId;
            }

            id = R.id.subtitle;
            TextView subtitle = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (subtitle == null) {
                break missingId;
            }

            id = R.id.title;
            TextView title = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (title == null) {
                break missingId;
            }

            id = R.id.viewPrivacy;
            // Looked up as a plain View with no cast. Only its presence is checked here, and it is
            // then passed on whole.
            View viewPrivacy = ViewBindings.findChildViewById(rootView, id);
            if (viewPrivacy == null) {
                break missingId;
            }
            // Runs only after viewPrivacy exists. Any exception PrivacyBinding.bind throws passes
            // straight out of this method and skips the message built below.
            PrivacyBinding binding_viewPrivacy = PrivacyBinding.bind(viewPrivacy);

            // contentLayout fills both rootView and contentLayout, and the nested binding, not the
            // raw privacy view, is stored.
            return new WizardSmsParsingBinding(contentLayout, doneButton,
                    contentLayout, skipButton, subtitle, title,
                    binding_viewPrivacy);
        }
        throw new NullPointerException("Missing required view with ID: "
              .concat(rootView.getResources().getResourceName(id)));
    }
}
