/*
 * Holds typed references to the views that the fragment_balance layout needs, with a
 * NestedScrollView at the root. inflate builds the tree from that layout without attaching it,
 * adds it to the parent only when asked, then passes the root to bind. bind looks up each required
 * child by resource id in a fixed order. When all are found it calls the private constructor,
 * which stores them in final fields; when one is missing it throws, naming that id. Instances are
 * therefore created only through bind and never change afterwards.
 */
package app.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import ru.dalretra.android.R;
import ru.dalretra.android.widget.ImageView;
import ru.dalretra.android.widget.TextView;

/**
 * Обертка для механизма viewBinding
 */
public final class FragmentBalanceBinding {
    /**
     * Private and read through getRoot; bind casts the given view to NestedScrollView before
     * storing it, so a layout whose root is another type fails there with ClassCastException.
     */
    @NonNull
    private final NestedScrollView rootView;

    @NonNull
    public final Barrier barrier;

    /**
     * The ImageView and TextView types in this class are the app's own widget classes from its
     * widget package, not the android.widget ones. Each lookup in bind is cast to the declared
     * type on assignment, so a layout view of another class makes bind throw ClassCastException.
     */
    @NonNull
    public final ImageView ivBalanceCheck;

    @NonNull
    public final ImageView ivHaveCheck;

    @NonNull
    public final ImageView ivHiddenCheck;

    /**
     * Only the reference is held; bind sets no adapter or layout manager on this list.
     */
    @NonNull
    public final RecyclerView listAccounts;

    /**
     * optionBalance, optionHave and optionHidden pair by name with ivBalanceCheck, ivHaveCheck and
     * ivHiddenCheck; the binding keeps no selection state, so any link between them lives in the
     * code that uses these fields.
     */
    @NonNull
    public final ConstraintLayout optionBalance;

    @NonNull
    public final ConstraintLayout optionHave;

    @NonNull
    public final ConstraintLayout optionHidden;

    @NonNull
    public final TextView tvAccountsHint;

    @NonNull
    public final TextView tvAccountsTitle;

    @NonNull
    public final TextView tvAvailable;

    @NonNull
    public final TextView tvAvailableLabel;

    @NonNull
    public final TextView tvBalance;

    @NonNull
    public final TextView tvBalanceLabel;

    @NonNull
    public final TextView tvBalanceModeTitle;

    @NonNull
    public final TextView tvHave;

    @NonNull
    public final TextView tvHaveLabel;

    @NonNull
    public final TextView tvHidden;

    @NonNull
    public final TextView tvHiddenLabel;

    @NonNull
    public final TextView tvLabelCurrency;

    @NonNull
    public final TextView tvValueCurrency;

    @NonNull
    public final LinearLayout viewCurrency;

    /**
     * Stores the references exactly as given and checks none of them; the null checks happen in
     * bind, the only caller, which passes arguments in parameter order.
     */
    private FragmentBalanceBinding(@NonNull NestedScrollView rootView, @NonNull Barrier barrier,
                                   @NonNull ImageView ivBalanceCheck, @NonNull ImageView ivHaveCheck,
                                   @NonNull ImageView ivHiddenCheck, @NonNull RecyclerView listAccounts,
                                   @NonNull ConstraintLayout optionBalance, @NonNull ConstraintLayout optionHave,
                                   @NonNull ConstraintLayout optionHidden, @NonNull TextView tvAccountsHint,
                                   @NonNull TextView tvAccountsTitle, @NonNull TextView tvAvailable,
                                   @NonNull TextView tvAvailableLabel, @NonNull TextView tvBalance,
                                   @NonNull TextView tvBalanceLabel, @NonNull TextView tvBalanceModeTitle,
                                   @NonNull TextView tvHave, @NonNull TextView tvHaveLabel,
                                   @NonNull TextView tvHidden, @NonNull TextView tvHiddenLabel,
                                   @NonNull TextView tvLabelCurrency, @NonNull TextView tvValueCurrency,
                                   @NonNull LinearLayout viewCurrency) {
        this.rootView = rootView;
        this.barrier = barrier;
        this.ivBalanceCheck = ivBalanceCheck;
        this.ivHaveCheck = ivHaveCheck;
        this.ivHiddenCheck = ivHiddenCheck;
        this.listAccounts = listAccounts;
        this.optionBalance = optionBalance;
        this.optionHave = optionHave;
        this.optionHidden = optionHidden;
        this.tvAccountsHint = tvAccountsHint;
        this.tvAccountsTitle = tvAccountsTitle;
        this.tvAvailable = tvAvailable;
        this.tvAvailableLabel = tvAvailableLabel;
        this.tvBalance = tvBalance;
        this.tvBalanceLabel = tvBalanceLabel;
        this.tvBalanceModeTitle = tvBalanceModeTitle;
        this.tvHave = tvHave;
        this.tvHaveLabel = tvHaveLabel;
        this.tvHidden = tvHidden;
        this.tvHiddenLabel = tvHiddenLabel;
        this.tvLabelCurrency = tvLabelCurrency;
        this.tvValueCurrency = tvValueCurrency;
        this.viewCurrency = viewCurrency;
    }

    /**
     * Returns the same object bind received, already cast, so it is the whole inflated tree rather
     * than one of its children.
     */
    @NonNull
    public NestedScrollView getRoot() {
        return rootView;
    }

    /**
     * parent may be null only when attachToParent is false; with true and a null parent,
     * parent.addView throws NullPointerException.
     */
    @NonNull
    public static FragmentBalanceBinding inflate(@NonNull LayoutInflater inflater,
                                                 @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing false keeps inflate returning the layout's own root instead of parent, which
        // bind needs; parent is still passed so the root gets layout parameters generated by it.
        View root = inflater.inflate(R.layout.fragment_balance, parent, false);
        if (attachToParent) {
            // The root is added before bind runs, so if a required view is missing the exception
            // is thrown while the root is already inside parent.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentBalanceBinding bind(@NonNull View rootView) {
        // Holds the id of the lookup in progress; when a lookup fails the block is left with id
        // still set, and the throw below turns it into the message.
        int id;
        // Every failed lookup breaks out of this labelled block, skipping the return and reaching
        // the throw; the block ends only by return or by break.
        missingId:
        {
            // Lookups run in this order and stop at the first miss, so only that one id is
            // reported. Example: with barrier and ivBalanceCheck present but ivHaveCheck absent,
            // id holds R.id.ivHaveCheck at the throw and the later views are never searched.
            id = R.id.barrier;
            // findChildViewById searches the views inside rootView for the id and returns null
            // when none matches; the result is cast to the declared type on assignment.
            Barrier barrier = ViewBindings.findChildViewById(rootView, id);
            if (barrier == null) {
                break missingId;
            }

            id = R.id.ivBalanceCheck;
            ImageView ivBalanceCheck = ViewBindings.findChildViewById(rootView, id);
            if (ivBalanceCheck == null) {
                break missingId;
            }

            id = R.id.ivHaveCheck;
            ImageView ivHaveCheck = ViewBindings.findChildViewById(rootView, id);
            if (ivHaveCheck == null) {
                break missingId;
            }

            id = R.id.ivHiddenCheck;
            ImageView ivHiddenCheck = ViewBindings.findChildViewById(rootView, id);
            if (ivHiddenCheck == null) {
                break missingId;
            }

            id = R.id.listAccounts;
            RecyclerView listAccounts = ViewBindings.findChildViewById(rootView, id);
            if (listAccounts == null) {
                break missingId;
            }

            id = R.id.optionBalance;
            ConstraintLayout optionBalance = ViewBindings.findChildViewById(rootView, id);
            if (optionBalance == null) {
                break missingId;
            }

            id = R.id.optionHave;
            ConstraintLayout optionHave = ViewBindings.findChildViewById(rootView, id);
            if (optionHave == null) {
                break missingId;
            }

            id = R.id.optionHidden;
            ConstraintLayout optionHidden = ViewBindings.findChildViewById(rootView, id);
            if (optionHidden == null) {
                break missingId;
            }

            id = R.id.tvAccountsHint;
            TextView tvAccountsHint = ViewBindings.findChildViewById(rootView, id);
            if (tvAccountsHint == null) {
                break missingId;
            }

            id = R.id.tvAccountsTitle;
            TextView tvAccountsTitle = ViewBindings.findChildViewById(rootView, id);
            if (tvAccountsTitle == null) {
                break missingId;
            }

            id = R.id.tvAvailable;
            TextView tvAvailable = ViewBindings.findChildViewById(rootView, id);
            if (tvAvailable == null) {
                break missingId;
            }

            id = R.id.tvAvailableLabel;
            TextView tvAvailableLabel = ViewBindings.findChildViewById(rootView, id);
            if (tvAvailableLabel == null) {
                break missingId;
            }

            id = R.id.tvBalance;
            TextView tvBalance = ViewBindings.findChildViewById(rootView, id);
            if (tvBalance == null) {
                break missingId;
            }

            id = R.id.tvBalanceLabel;
            TextView tvBalanceLabel = ViewBindings.findChildViewById(rootView, id);
            if (tvBalanceLabel == null) {
                break missingId;
            }

            id = R.id.tvBalanceModeTitle;
            TextView tvBalanceModeTitle = ViewBindings.findChildViewById(rootView, id);
            if (tvBalanceModeTitle == null) {
                break missingId;
            }

            id = R.id.tvHave;
            TextView tvHave = ViewBindings.findChildViewById(rootView, id);
            if (tvHave == null) {
                break missingId;
            }

            id = R.id.tvHaveLabel;
            TextView tvHaveLabel = ViewBindings.findChildViewById(rootView, id);
            if (tvHaveLabel == null) {
                break missingId;
            }

            id = R.id.tvHidden;
            TextView tvHidden = ViewBindings.findChildViewById(rootView, id);
            if (tvHidden == null) {
                break missingId;
            }

            id = R.id.tvHiddenLabel;
            TextView tvHiddenLabel = ViewBindings.findChildViewById(rootView, id);
            if (tvHiddenLabel == null) {
                break missingId;
            }

            id = R.id.tvLabelCurrency;
            TextView tvLabelCurrency = ViewBindings.findChildViewById(rootView, id);
            if (tvLabelCurrency == null) {
                break missingId;
            }

            id = R.id.tvValueCurrency;
            TextView tvValueCurrency = ViewBindings.findChildViewById(rootView, id);
            if (tvValueCurrency == null) {
                break missingId;
            }

            id = R.id.viewCurrency;
            LinearLayout viewCurrency = ViewBindings.findChildViewById(rootView, id);
            if (viewCurrency == null) {
                break missingId;
            }

            // Reached only when all 22 lookups succeeded; the cast to NestedScrollView is the only
            // check on the root view's type.
            return new FragmentBalanceBinding((NestedScrollView) rootView, barrier,
                    ivBalanceCheck, ivHaveCheck, ivHiddenCheck, listAccounts, optionBalance,
                    optionHave, optionHidden, tvAccountsHint, tvAccountsTitle, tvAvailable,
                    tvAvailableLabel, tvBalance, tvBalanceLabel, tvBalanceModeTitle, tvHave,
                    tvHaveLabel, tvHidden, tvHiddenLabel, tvLabelCurrency, tvValueCurrency,
                    viewCurrency);
        }
        // getResourceName turns the numeric id into its full resource name of the form
        // package:type/entry, so the message shows which layout entry is missing instead of a bare
        // number.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
