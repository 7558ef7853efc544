/*
 * Binds the smart-budget summary view: two paging buttons, a period pager and a title. inflate
 * merges the layout's views into the given parent and then binds that parent, so all lookups
 * search the parent's tree. bind can also be called alone on any root that already holds these
 * IDs.
 */
package app.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.viewbinding.ViewBindings;

import ru.dalretra.android.R;
import ru.dalretra.android.widget.TextView;
import ru.dalretra.android.widget.ViewPager;

public final class SmartbudgetSummaryBinding {

    private final View rootView;

    /**
     * nextButton and previousButton are platform Buttons, while periodPager and title use app
     * widget classes; the layout's declared classes must match these types.
     */
    public final Button nextButton;

    public final Button previousButton;

    public final ViewPager periodPager;

    public final TextView title;

    private SmartbudgetSummaryBinding(
        final View rootView,
        final Button nextButton,
        final Button previousButton,
        final ViewPager periodPager,
        final TextView title
    ) {
        this.rootView = rootView;
        this.nextButton = nextButton;
        this.previousButton = previousButton;
        this.periodPager = periodPager;
        this.title = title;
    }

    public static SmartbudgetSummaryBinding bind(final View rootView) {
        int id;

        missingId:
        {
            // Lookups run btnNextPage, btnPreviousPage, periodPager, tvTitle. Example: with
            // periodPager absent, the message names periodPager even if tvTitle is also missing.
            id = R.id.btnNextPage;
            final Button nextButton = ViewBindings.findChildViewById(rootView, id);
            if (nextButton == null) {
                break missingId;
            }

            id = R.id.btnPreviousPage;
            final Button previousButton = ViewBindings.findChildViewById(rootView, id);
            if (previousButton == null) {
                break missingId;
            }

            id = R.id.periodPager;
            final ViewPager periodPager = ViewBindings.findChildViewById(rootView, id);
            if (periodPager == null) {
                break missingId;
            }

            id = R.id.tvTitle;
            final TextView title = ViewBindings.findChildViewById(rootView, id);
            if (title == null) {
                break missingId;
            }

            return new SmartbudgetSummaryBinding(
                rootView,
                nextButton,
                previousButton,
                periodPager,
                title
            );
        }
        final String resourceName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    public static SmartbudgetSummaryBinding inflate(
        final LayoutInflater inflater,
        final ViewGroup parent
    ) {
        if (parent == null) {
            throw new NullPointerException("parent");
        }

        final int layoutId = R.layout.view_smartbudget_summary;
        // The attaching inflate needs no extra addView. Calling inflate twice on one parent adds
        // the views twice under the same IDs.
        inflater.inflate(layoutId, parent);

        return bind(parent);
    }
}
