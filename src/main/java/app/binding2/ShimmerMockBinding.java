/*
 * Binds a placeholder layout whose root is a ShimmerFrameLayout holding three placeholder views
 * for balance, income and outcome. bind looks each one up by id and throws naming the first one
 * that is missing. It passes the cast root in as rootView, and the constructor copies it into
 * shimmerView.
 */
package app.binding2;

import androidx.viewbinding.ViewBindings;

import android.view.View;

import com.facebook.shimmer.ShimmerFrameLayout;

import ru.dalretra.android.R;

public final class ShimmerMockBinding {
    private final ShimmerFrameLayout rootView;

    /**
     * Filled from the view with id viewMockBalance; the field name and the id name differ.
     */
    public final View mockBalanceView;

    public final View mockIncomeView;

    public final View mockOutcomeView;

    public final ShimmerFrameLayout shimmerView;

    private ShimmerMockBinding(ShimmerFrameLayout rootView,
            View mockBalanceView, View mockIncomeView,
            View mockOutcomeView) {
        this.rootView = rootView;
        this.mockBalanceView = mockBalanceView;
        // shimmerView is set from rootView rather than from its own parameter, so the two fields
        // always refer to the same object.
        this.shimmerView = rootView;
        this.mockIncomeView = mockIncomeView;
        this.mockOutcomeView = mockOutcomeView;
    }

    /**
     * Lookup order is balance, then income, then outcome. If income and outcome are both missing,
     * the message names viewMockIncome.
     */
    public static ShimmerMockBinding bind(View rootView) {
        // Leaves the block with the id of the first missing view.
        int id;
        missingId: {
            id = R.id.viewMockBalance;
            View viewMockBalance = ViewBindings.findChildViewById(rootView, id);
            if (viewMockBalance == null) {
                break missingId;
            }

            // The root cast sits between lookups. A missing viewMockBalance raises the
            // NullPointerException first; a root of the wrong type throws ClassCastException only
            // after viewMockBalance was found.
            ShimmerFrameLayout shimmerView = (ShimmerFrameLayout) rootView;

            id = R.id.viewMockIncome;
            View viewMockIncome = ViewBindings.findChildViewById(rootView, id);
            if (viewMockIncome == null) {
                break missingId;
            }

            id = R.id.viewMockOutcome;
            View viewMockOutcome = ViewBindings.findChildViewById(rootView, id);
            if (viewMockOutcome == null) {
                break missingId;
            }

            return new ShimmerMockBinding(shimmerView, viewMockBalance,
                    viewMockIncome, viewMockOutcome);
        }
        throw new NullPointerException("Missing required view with ID: "
              .concat(rootView.getResources().getResourceName(id)));
    }
}
