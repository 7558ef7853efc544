/*
 * Binds the free-money details screen to typed fields; the layout root must be a
 * CoordinatorLayout. bind resolves twenty-six plain views by ID in a fixed order and stops at the
 * first absent one. It then finds three included placeholder roots and hands each to that layout's
 * own binding class. inflate builds the layout without attaching it, adds it to the parent on
 * request, and always passes the new view to bind. Every field is final and set once by the
 * private constructor, so a binding never changes after creation.
 */
package app.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import ru.dalretra.android.R;
import ru.dalretra.android.widget.Button;
import ru.dalretra.android.widget.TextView;

public final class FragmentFreeMoneyDetailsBinding {

    /**
     * Typed as CoordinatorLayout because bind casts the root to that class; getRoot is the only
     * way callers reach it.
     */
    private final CoordinatorLayout rootView;

    public final Button sendLogButton;

    public final FrameLayout contentFrame;

    /**
     * Only located here; the list shows nothing until the caller gives it an adapter and a layout
     * manager.
     */
    public final RecyclerView predictionList;

    public final Toolbar toolbar;

    public final TextView balanceText;

    public final TextView balanceLabel;

    public final TextView freeSumText;

    public final TextView incomeText;

    public final TextView incomeLabel;

    public final TextView incomePrefix;

    public final TextView limitText;

    public final TextView limitLabel;

    public final TextView limitPrefix;

    public final TextView outcomeText;

    public final TextView outcomeLabel;

    public final TextView outcomePrefix;

    public final TextView predictionHeader;

    public final TextView variablePrediction;

    public final TextView variablePredictionHeader;

    /**
     * contentDetails, contentFormula and contentSummary pair with mockDetails, mockFormula and
     * mockSummary below. Both members of each pair must exist in the layout for bind to succeed.
     */
    public final LinearLayout contentDetails;

    public final LinearLayout contentFormula;

    public final LinearLayout contentSummary;

    public final LinearLayout incomeLayout;

    public final LinearLayout limitLayout;

    public final LinearLayout outcomeLayout;

    /**
     * A TextView, although its ID viewPeriod follows the view* naming used by the LinearLayout
     * containers. The field type must match the class the layout declares for this ID.
     */
    public final TextView periodText;

    /**
     * Holds a nested binding, not a view: the include root is found by ID and bound by
     * ShimmerFrameBinding.
     */
    public final ShimmerFrameBinding mockDetails;

    /**
     * Uses a different binding class, ShimmerMockBinding, from the other two placeholders, so its
     * included layout is bound by that class.
     */
    public final ShimmerMockBinding mockFormula;

    public final ShimmerBinding mockSummary;

    /**
     * Private, so instances come only from bind, which passes each view argument only after
     * checking it is non-null.
     */
    private FragmentFreeMoneyDetailsBinding(
        final CoordinatorLayout rootView,
        final Button sendLogButton,
        final FrameLayout contentFrame,
        final RecyclerView predictionList,
        final Toolbar toolbar,
        final TextView balanceText,
        final TextView balanceLabel,
        final TextView freeSumText,
        final TextView incomeText,
        final TextView incomeLabel,
        final TextView incomePrefix,
        final TextView limitText,
        final TextView limitLabel,
        final TextView limitPrefix,
        final TextView outcomeText,
        final TextView outcomeLabel,
        final TextView outcomePrefix,
        final TextView predictionHeader,
        final TextView variablePrediction,
        final TextView variablePredictionHeader,
        final LinearLayout contentDetails,
        final LinearLayout contentFormula,
        final LinearLayout contentSummary,
        final LinearLayout incomeLayout,
        final LinearLayout limitLayout,
        final LinearLayout outcomeLayout,
        final TextView periodText,
        final ShimmerFrameBinding mockDetails,
        final ShimmerMockBinding mockFormula,
        final ShimmerBinding mockSummary
    ) {
        this.rootView = rootView;
        this.sendLogButton = sendLogButton;
        this.contentFrame = contentFrame;
        this.predictionList = predictionList;
        this.toolbar = toolbar;
        this.balanceText = balanceText;
        this.balanceLabel = balanceLabel;
        this.freeSumText = freeSumText;
        this.incomeText = incomeText;
        this.incomeLabel = incomeLabel;
        this.incomePrefix = incomePrefix;
        this.limitText = limitText;
        this.limitLabel = limitLabel;
        this.limitPrefix = limitPrefix;
        this.outcomeText = outcomeText;
        this.outcomeLabel = outcomeLabel;
        this.outcomePrefix = outcomePrefix;
        this.predictionHeader = predictionHeader;
        this.variablePrediction = variablePrediction;
        this.variablePredictionHeader = variablePredictionHeader;
        this.contentDetails = contentDetails;
        this.contentFormula = contentFormula;
        this.contentSummary = contentSummary;
        this.incomeLayout = incomeLayout;
        this.limitLayout = limitLayout;
        this.outcomeLayout = outcomeLayout;
        this.periodText = periodText;
        this.mockDetails = mockDetails;
        this.mockFormula = mockFormula;
        this.mockSummary = mockSummary;
    }

    public CoordinatorLayout getRoot() {
        return rootView;
    }

    /**
     * Every lookup must succeed before any object is built, so a partial binding is never
     * returned; the first missing ID aborts the whole call.
     */
    public static FragmentFreeMoneyDetailsBinding bind(final View rootView) {
        // Each step writes its ID into id before searching, so a break leaves id at the view that
        // failed. Example: if tvIncome is absent, the seven earlier lookups succeed, id is
        // R.id.tvIncome, and the exception names that resource.
        int id;

        missingId:
        {
            id = R.id.btnSendLog;
            // findChildViewById returns a generic type cast on assignment, so a view with this ID
            // but another class throws ClassCastException instead of giving null.
            final Button sendLogButton = ViewBindings.findChildViewById(rootView, id);
            if (sendLogButton == null) {
                break missingId;
            }

            id = R.id.fragment_content_frame;
            final FrameLayout contentFrame = ViewBindings.findChildViewById(rootView, id);
            if (contentFrame == null) {
                break missingId;
            }

            id = R.id.rvPredictionList;
            final RecyclerView predictionList = ViewBindings.findChildViewById(rootView, id);
            if (predictionList == null) {
                break missingId;
            }

            id = R.id.toolbar;
            final Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }

            id = R.id.tvBalance;
            final TextView balanceText = ViewBindings.findChildViewById(rootView, id);
            if (balanceText == null) {
                break missingId;
            }

            id = R.id.tvBalanceLabel;
            final TextView balanceLabel = ViewBindings.findChildViewById(rootView, id);
            if (balanceLabel == null) {
                break missingId;
            }

            id = R.id.tvFreeSum;
            final TextView freeSumText = ViewBindings.findChildViewById(rootView, id);
            if (freeSumText == null) {
                break missingId;
            }

            id = R.id.tvIncome;
            final TextView incomeText = ViewBindings.findChildViewById(rootView, id);
            if (incomeText == null) {
                break missingId;
            }

            id = R.id.tvIncomeLabel;
            final TextView incomeLabel = ViewBindings.findChildViewById(rootView, id);
            if (incomeLabel == null) {
                break missingId;
            }

            id = R.id.tvIncomePrefix;
            final TextView incomePrefix = ViewBindings.findChildViewById(rootView, id);
            if (incomePrefix == null) {
                break missingId;
            }

            id = R.id.tvLimit;
            final TextView limitText = ViewBindings.findChildViewById(rootView, id);
            if (limitText == null) {
                break missingId;
            }

            id = R.id.tvLimitLabel;
            final TextView limitLabel = ViewBindings.findChildViewById(rootView, id);
            if (limitLabel == null) {
                break missingId;
            }

            id = R.id.tvLimitPrefix;
            final TextView limitPrefix = ViewBindings.findChildViewById(rootView, id);
            if (limitPrefix == null) {
                break missingId;
            }

            id = R.id.tvOutcome;
            final TextView outcomeText = ViewBindings.findChildViewById(rootView, id);
            if (outcomeText == null) {
                break missingId;
            }

            id = R.id.tvOutcomeLabel;
            final TextView outcomeLabel = ViewBindings.findChildViewById(rootView, id);
            if (outcomeLabel == null) {
                break missingId;
            }

            id = R.id.tvOutcomePrefix;
            final TextView outcomePrefix = ViewBindings.findChildViewById(rootView, id);
            if (outcomePrefix == null) {
                break missingId;
            }

            id = R.id.tvPredictionHeader;
            final TextView predictionHeader = ViewBindings.findChildViewById(rootView, id);
            if (predictionHeader == null) {
                break missingId;
            }

            id = R.id.tvVariablePrediction;
            final TextView variablePrediction = ViewBindings.findChildViewById(rootView, id);
            if (variablePrediction == null) {
                break missingId;
            }

            id = R.id.tvVariablePredictionHeader;
            final TextView variablePredictionHeader = ViewBindings.findChildViewById(rootView, id);
            if (variablePredictionHeader == null) {
                break missingId;
            }

            id = R.id.viewContentDetails;
            final LinearLayout contentDetails = ViewBindings.findChildViewById(rootView, id);
            if (contentDetails == null) {
                break missingId;
            }

            id = R.id.viewContentFormula;
            final LinearLayout contentFormula = ViewBindings.findChildViewById(rootView, id);
            if (contentFormula == null) {
                break missingId;
            }

            id = R.id.viewContentSummary;
            final LinearLayout contentSummary = ViewBindings.findChildViewById(rootView, id);
            if (contentSummary == null) {
                break missingId;
            }

            id = R.id.viewIncome;
            final LinearLayout incomeLayout = ViewBindings.findChildViewById(rootView, id);
            if (incomeLayout == null) {
                break missingId;
            }

            id = R.id.viewLimit;
            final LinearLayout limitLayout = ViewBindings.findChildViewById(rootView, id);
            if (limitLayout == null) {
                break missingId;
            }

            id = R.id.viewOutcome;
            final LinearLayout outcomeLayout = ViewBindings.findChildViewById(rootView, id);
            if (outcomeLayout == null) {
                break missingId;
            }

            id = R.id.viewPeriod;
            final TextView periodText = ViewBindings.findChildViewById(rootView, id);
            if (periodText == null) {
                break missingId;
            }

            id = R.id.viewPredictionMockDetails;
            // The include root is fetched as a plain View and null-checked like the others, so a
            // missing include is reported under its own ID.
            final View mockDetails_ = ViewBindings.findChildViewById(rootView, id);
            if (mockDetails_ == null) {
                break missingId;
            }
            // Views inside the include are resolved by ShimmerFrameBinding.bind; this method
            // checks only that the include root exists.
            final ShimmerFrameBinding mockDetails = ShimmerFrameBinding.bind(mockDetails_);

            id = R.id.viewPredictionMockFormula;
            final View mockFormula_ = ViewBindings.findChildViewById(rootView, id);
            if (mockFormula_ == null) {
                break missingId;
            }
            // Same pattern as mockDetails, with the include root handed to
            // ShimmerMockBinding.bind.
            final ShimmerMockBinding mockFormula = ShimmerMockBinding.bind(mockFormula_);

            id = R.id.viewPredictionMockSummary;
            final View mockSummary_ = ViewBindings.findChildViewById(rootView, id);
            if (mockSummary_ == null) {
                break missingId;
            }
            // The last lookup; reaching the return below means all twenty-nine IDs were found.
            final ShimmerBinding mockSummary = ShimmerBinding.bind(mockSummary_);

            // The root is cast only after every lookup succeeded. A wrong root type with missing
            // children therefore reports the missing ID first; with all children present it throws
            // ClassCastException.
            return new FragmentFreeMoneyDetailsBinding(
                (CoordinatorLayout) rootView,
                sendLogButton,
                contentFrame,
                predictionList,
                toolbar,
                balanceText,
                balanceLabel,
                freeSumText,
                incomeText,
                incomeLabel,
                incomePrefix,
                limitText,
                limitLabel,
                limitPrefix,
                outcomeText,
                outcomeLabel,
                outcomePrefix,
                predictionHeader,
                variablePrediction,
                variablePredictionHeader,
                contentDetails,
                contentFormula,
                contentSummary,
                incomeLayout,
                limitLayout,
                outcomeLayout,
                periodText,
                mockDetails,
                mockFormula,
                mockSummary
            );
        }
        // getResourceName gives the full package:type/entry name, so the message identifies the
        // absent view. id is always set here, because every break follows an assignment.
        final String resourceName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    /**
     * Passing parent while not attaching lets the root get layout parameters generated by parent,
     * and leaves attachment to the caller.
     */
    public static FragmentFreeMoneyDetailsBinding inflate(
        final LayoutInflater inflater,
        final ViewGroup parent,
        final boolean attachToParent
    ) {
        final int layoutId = R.layout.fragment_free_money_details;
        final View view = inflater.inflate(layoutId, parent, false);
        // parent may be null only when attachToParent is false; otherwise addView runs on null.
        if (attachToParent) {
            parent.addView(view);
        }

        // bind receives the inflated root, not parent, so lookups stay inside this layout even
        // when parent has other children.
        return bind(view);
    }
}
