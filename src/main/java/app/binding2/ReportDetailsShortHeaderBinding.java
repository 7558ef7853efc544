/*
 * Binds the sum and title texts of the view_smartbudget_reportdetails_shortheader layout, which is
 * inflated directly into a caller-supplied parent that then serves as the root. bind finds both
 * texts among the parent's descendants and throws naming the first one missing.
 */
package app.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import ru.dalretra.android.R;
import ru.dalretra.android.widget.TextView;

/**
 * Обертка для механизма viewBinding
 */
public final class ReportDetailsShortHeaderBinding {
    @NonNull
    private final View rootView;

    @NonNull
    public final TextView tvSum;

    @NonNull
    public final TextView tvTitle;

    public static @NonNull
    ReportDetailsShortHeaderBinding inflate(@NonNull LayoutInflater inflater,
                                            @Nullable ViewGroup parent) {
        // A null parent is rejected despite @Nullable, because the layout's views are attached
        // into it.
        if (parent == null) {
            throw new NullPointerException("parent");
        }
        inflater.inflate(R.layout.view_smartbudget_reportdetails_shortheader, parent);
        // Binds parent, not a view of the layout, since the two-argument inflate has already added
        // the inflated views to parent.
        return bind(parent);
    }

    private ReportDetailsShortHeaderBinding(@NonNull View rootView, @NonNull TextView tvSum,
                                            @NonNull TextView tvTitle) {
        this.rootView = rootView;
        this.tvSum = tvSum;
        this.tvTitle = tvTitle;
    }


    public static @NonNull
    ReportDetailsShortHeaderBinding bind(@NonNull View rootView) {
        int id;
        missingId:
        {
            // tvSum is searched first, so if both texts are missing the message names tvSum.
            id = R.id.tvSum;
            TextView tvSum = ViewBindings.findChildViewById(rootView, id);
            if (tvSum == null) {
                break missingId;
            }

            id = R.id.tvTitle;
            TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
            if (tvTitle == null) {
                break missingId;
            }

            return new ReportDetailsShortHeaderBinding(rootView, tvSum, tvTitle);
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
