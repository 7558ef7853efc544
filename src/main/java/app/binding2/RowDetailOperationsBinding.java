/*
 * Binds the view_smartbudget_rowdetail_operations layout, inflated straight into a required parent
 * that then serves as the root. It exposes the layout's add-income container, operations list and
 * title view. bind looks each up by id in order and throws naming the first one missing.
 */
package app.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import ru.dalretra.android.R;
import ru.dalretra.android.presentation.view.utils.TitleView;

/**
 * Обертка для механизма viewBinding
 */
public final class RowDetailOperationsBinding {
    @NonNull
    private final View rootView;

    /**
     * Declared as a LinearLayout, not a button, so the view under this id must be a LinearLayout
     * or a subclass of it.
     */
    @NonNull
    public final LinearLayout btnAddIncome;

    @NonNull
    public final RecyclerView listOperations;

    /**
     * TitleView is the app's own view class; the lookup requires a view of that type under
     * R.id.viewTitle.
     */
    @NonNull
    public final TitleView viewTitle;

    public static @NonNull
    RowDetailOperationsBinding inflate(@NonNull LayoutInflater inflater,
                                       @Nullable ViewGroup parent) {
        if (parent == null) {
            throw new NullPointerException("parent");
        }
        // Attaches the inflated views to parent; the next line therefore binds parent, where they
        // now live.
        inflater.inflate(R.layout.view_smartbudget_rowdetail_operations, parent);
        return bind(parent);
    }

    private RowDetailOperationsBinding(@NonNull View rootView, @NonNull LinearLayout btnAddIncome,
                                       @NonNull RecyclerView listOperations,
                                       @NonNull TitleView viewTitle) {
        this.rootView = rootView;
        this.btnAddIncome = btnAddIncome;
        this.listOperations = listOperations;
        this.viewTitle = viewTitle;
    }

    public static @NonNull
    RowDetailOperationsBinding bind(@NonNull View rootView) {
        int id;
        missingId:
        {
            id = R.id.btnAddIncome;
            LinearLayout btnAddIncome = ViewBindings.findChildViewById(rootView, id);
            if (btnAddIncome == null) {
                break missingId;
            }

            id = R.id.listOperations;
            RecyclerView listOperations = ViewBindings.findChildViewById(rootView, id);
            if (listOperations == null) {
                break missingId;
            }

            id = R.id.viewTitle;
            TitleView viewTitle = ViewBindings.findChildViewById(rootView, id);
            if (viewTitle == null) {
                break missingId;
            }

            // rootView is stored uncast, so whatever view was passed, including the parent from
            // inflate, becomes the root.
            return new RowDetailOperationsBinding(rootView, btnAddIncome, listOperations, viewTitle);
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
