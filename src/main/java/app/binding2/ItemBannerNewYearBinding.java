/*
 * Binds the list_item_timeline_banner_new_year layout, whose views are inflated straight into a
 * parent supplied by the caller, so that parent becomes the binding's root. bind then finds the
 * buy button, close image and two texts among the parent's descendants and throws naming the first
 * id not found.
 */
package app.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import ru.dalretra.android.R;
import ru.dalretra.android.widget.Button;
import ru.dalretra.android.widget.ImageView;
import ru.dalretra.android.widget.TextView;

/**
 * Обертка для механизма viewBinding
 */
public final class ItemBannerNewYearBinding {
    /**
     * The parent given to inflate, or any view given to bind; it is not cast, so any View type is
     * accepted.
     */
    @NonNull
    private final View rootView;

    @NonNull
    public final Button btnBuy;

    @NonNull
    public final ImageView btnClose;

    @NonNull
    public final TextView tvText;

    @NonNull
    public final TextView tvTitle;

    private ItemBannerNewYearBinding(@NonNull View rootView, @NonNull Button btnBuy,
                                     @NonNull ImageView btnClose, @NonNull TextView tvText,
                                     @NonNull TextView tvTitle) {
        this.rootView = rootView;
        this.btnBuy = btnBuy;
        this.btnClose = btnClose;
        this.tvText = tvText;
        this.tvTitle = tvTitle;
    }

    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemBannerNewYearBinding inflate(@NonNull LayoutInflater inflater,
                                                   @Nullable ViewGroup parent) {
        // Despite the @Nullable annotation a parent is required, since the layout's views are
        // added into it.
        if (parent == null) {
            throw new NullPointerException("parent");
        }
        // With a non-null root and no third argument, inflate attaches the inflated views to
        // parent, so they are found when parent is searched next.
        inflater.inflate(R.layout.list_item_timeline_banner_new_year, parent);
        return bind(parent);
    }

    @NonNull
    public static ItemBannerNewYearBinding bind(@NonNull View rootView) {
        int id;
        missingId:
        {
            id = R.id.btnBuy;
            Button btnBuy = ViewBindings.findChildViewById(rootView, id);
            if (btnBuy == null) {
                break missingId;
            }

            id = R.id.btnClose;
            ImageView btnClose = ViewBindings.findChildViewById(rootView, id);
            if (btnClose == null) {
                break missingId;
            }

            id = R.id.tvText;
            TextView tvText = ViewBindings.findChildViewById(rootView, id);
            if (tvText == null) {
                break missingId;
            }

            id = R.id.tvTitle;
            TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
            if (tvTitle == null) {
                break missingId;
            }

            // rootView is stored as given, with no cast, which is why a plain parent ViewGroup
            // works as the root.
            return new ItemBannerNewYearBinding(rootView, btnBuy, btnClose, tvText, tvTitle);
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
