/*
 * Shows a popup list of purchasable subscriptions: a description row, then product rows (or one
 * spinner or error row while there are none), a promocode row and an optional "not ready to pay"
 * row, and starts purchases when rows are tapped. The caller's listener and cancellable flag
 * travel in a sticky SubscriptionEvent on the app event bus, which onCreate reads and onDestroy
 * removes. onStart calls reloadData, which fills mProducts from SubscriptionManager's cache or
 * from an asynchronous request and refreshes the adapter; the adapter derives every row type from
 * mProducts, mPromocode and mCanNotPayCellVisible. Purchase taps raise a counted progress dialog,
 * and onPurchaseCompleted lowers it, shows a toast and, on success, notifies the listener and
 * hides the popup.
 */
package ru.dalretra.android.fragments;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.Editable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.pnikosis.materialishprogress.ProgressWheel;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Locale;

import ru.dalretra.android.R;
import ru.dalretra.android.DalreTra;
import ru.dalretra.android.activities.MainActivity;
import ru.dalretra.android.billing.IabResult;
import ru.dalretra.android.holders.RecyclerViewHolder;
import ru.dalretra.android.holders.ViewHolder;
import ru.dalretra.android.support.Helpshift;
import ru.dalretra.android.support.SessionCache;
import ru.dalretra.android.support.SubscriptionManager;
import ru.dalretra.android.support.ZenUtils;
import ru.dalretra.android.widget.EditText;
import ru.dalretra.android.widget.ProgressDialog;
import ru.dalretra.android.widget.TextView;

public class SubscriptionFragment extends PopupFragment {
    /**
     * Row types returned by getItemViewType and switched on in onCreateViewHolder;
     * VIEW_TYPE_PRODUCT has no case of its own and is built by the default branch.
     */
    private static final int VIEW_TYPE_DESCRIPTION = 0;
    private static final int VIEW_TYPE_SPINNER = 1;
    private static final int VIEW_TYPE_ERROR = 2;
    private static final int VIEW_TYPE_PRODUCT = 3;
    private static final int VIEW_TYPE_ENTER_PROMOCODE = 4;
    private static final int VIEW_TYPE_PROMOCODE = 5;
    private static final int VIEW_TYPE_CANNOT_PAY = 6;

    /**
     * Holder for the description, spinner, error and "not ready to pay" rows, and the base of
     * product rows; each row type fills only the fields it needs.
     */
    public static class SubscriptionViewHolder extends ViewHolder {
        TextView textLabel;
        TextView detailTextLabel;
        ProgressWheel spinner;
        TextView sumLabel;

        @Override
        protected int getLayout() {
            return R.layout.subscription_list_item;
        }

        @Override
        protected void fillFields() {
            // Both labels are cleared as the fields are looked up, so a row that sets only one
            // label shows the other as blank.
            textLabel = (TextView)itemView.findViewById(R.id.text_label);
            textLabel.setText(null);
            detailTextLabel = (TextView)itemView.findViewById(R.id.detail_text_label);
            detailTextLabel.setText(null);
            spinner = (ProgressWheel)itemView.findViewById(R.id.spinner);
            sumLabel = (TextView)itemView.findViewById(R.id.sum_label);
        }
    }

    public static class EnterPromocodeViewHolder extends ViewHolder {
        @Override
        protected int getLayout() {
            return R.layout.subscription_list_item_promocode_enter;
        }

        @Override
        protected void fillFields() {
            // separator comes from the ViewHolder base; onCreateViewHolder shows it only when a
            // "not ready to pay" row follows.
            separator = itemView.findViewById(R.id.separator);
        }
    }

    public static class PromocodeViewHolder extends ViewHolder {
        EditText textField;
        View applyButton;

        @Override
        protected int getLayout() {
            return R.layout.subscription_list_item_promocode;
        }

        @Override
        protected void fillFields() {
            textField = (EditText)itemView.findViewById(R.id.text_field);
            applyButton = itemView.findViewById(R.id.apply_button);
            separator = itemView.findViewById(R.id.separator);
        }
    }

    /**
     * Product row that adds pricing text to the labels of SubscriptionViewHolder.
     */
    public static class ProductViewHolder extends SubscriptionViewHolder {
        private static final String FOREVER_PRODUCT_ID = "10yearssubscription";

        @Override
        protected int getLayout() {
            return R.layout.subscription_list_item_product;
        }

        /**
         * Fills three places: the detail label with the localized title plus an optional sale
         * line, textLabel with the price per month, and sumLabel with the full price, whose
         * background and colour turn red during a sale.
         */
        void setProduct(SubscriptionManager.AvailableProduct product) {
            // A product counts as priced in rubles if its currency code is RUB or its currency
            // text starts with one of the two prefixes; ruble prices are rounded to whole units
            // and all others to two decimals.
            boolean rubby = product.product.getCurrencyCode().equalsIgnoreCase("RUB") ||
                    product.product.getPriceCurrency().toLowerCase().startsWith("руб") ||
                    product.product.getPriceCurrency().toLowerCase().startsWith("rub");
            // count is the number of months the price covers; a "year" period multiplies it by 12,
            // so count 1 with period "year" becomes 12, and any other period, null included,
            // leaves count unchanged.
            int count = product.count;
            if (product.period != null && product.period.equalsIgnoreCase("year"))
                count *= 12;
            SpannableStringBuilder detailTextBuilder = new SpannableStringBuilder("");
            // The title uses the device language when the map has it and falls back to the "en"
            // entry otherwise.
            detailTextBuilder.append(new SpannableString(product.title.containsKey(Locale.getDefault().getLanguage()) ?
                    product.title.get(Locale.getDefault().getLanguage()) :
                    product.title.get("en")));
            // A sale is shown only when a replaced product exists and its price is strictly
            // higher; an equal or lower old price shows no sale line and no red styling.
            boolean hasReplacedProduct = product.replacedProduct != null && product.replacedProduct.getPriceAmount().compareTo(product.product.getPriceAmount()) > 0;
            if (hasReplacedProduct) {
                // The old price is struck through, and a non-breaking space keeps the number and
                // the currency on one line.
                SpannableString replacedPrice = new SpannableString(ZenUtils.getFormattedSum(product.replacedProduct.getPriceAmount()) + '\u00A0' + product.replacedProduct.getPriceCurrency());
                replacedPrice.setSpan(new StrikethroughSpan(), 0, replacedPrice.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The saving is the old price minus the new one, in red, followed by the struck
                // old price in brackets; an old price of 1000 and a new one of 750 give the sale
                // message, "250", the currency, then "(1000 …)".
                SpannableString delta = new SpannableString(
                        ZenUtils.getFormattedSum(product.replacedProduct.getPriceAmount().subtract(product.product.getPriceAmount())) +
                                '\u00A0' + product.product.getPriceCurrency() + '\u00A0'
                );
                delta.setSpan(new ForegroundColorSpan(ZenUtils.getColor(R.color.red)), 0, delta.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                detailTextBuilder.append(TextUtils.concat(ZenUtils.getString(R.string.sale_message), delta, "(", replacedPrice, ")"));
            }
            detailTextLabel.setText(detailTextBuilder);
            // The monthly price is the full price divided by count, rounded up, so 1490 rubles
            // over 12 months gives 124.17, which rounds up to 125; a SKU containing
            // FOREVER_PRODUCT_ID shows "0" instead.
            String pricePerMonth = !ZenUtils.containsIgnoreCase(product.product.getSku(), FOREVER_PRODUCT_ID) ?
                    ZenUtils.getFormattedSum(product.product.getPriceAmount().divide(new BigDecimal(count), rubby ? 0 : 2, RoundingMode.UP), null, true) : "0";
            textLabel.setText(pricePerMonth + ' ' + product.product.getPriceCurrency() + " / " + ZenUtils.getString(R.string.subscriptionList_month));
            // setBackground exists only from API 16, so older devices use the deprecated
            // setBackgroundDrawable with the same drawable.
            if (Build.VERSION.SDK_INT < 16)
                //noinspection deprecation
                sumLabel.setBackgroundDrawable(ZenUtils.getDrawable(hasReplacedProduct ? R.drawable.subscription_list_item_sum_background_red : R.drawable.subscription_list_item_sum_background));
            else
                sumLabel.setBackground(ZenUtils.getDrawable(hasReplacedProduct ? R.drawable.subscription_list_item_sum_background_red : R.drawable.subscription_list_item_sum_background));
            sumLabel.setTextColor(ZenUtils.getColor(hasReplacedProduct ? R.color.red : R.color.black));
            // Dividing by 1 only sets the scale and rounds up: 149.5 rubles shows as 150, and a
            // non-ruble 9.991 shows as 9.99 with a trailing 1 rounded up to 10.00 only when digits
            // exceed the scale.
            sumLabel.setText(ZenUtils.getFormattedSum(product.product.getPriceAmount().divide(new BigDecimal(1), rubby ? 0 : 2, RoundingMode.UP), null, true) + " " + product.product.getPriceCurrency());
        }
    }

    private View mCloseButton;
    private RecyclerView mRecyclerView;
    /**
     * Evaluated once while the fragment is constructed, reading the user from SessionCache at that
     * point; true only on API 14 and above for users without a test subscription, and it adds one
     * trailing row and turns on the promocode row's separator.
     */
    private final boolean mCanNotPayCellVisible = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && !SessionCache.getUser().hasTestSubscription();
    /**
     * null means products are still loading (spinner row); an empty list means loading failed
     * (error row).
     */
    private ArrayList<SubscriptionManager.AvailableProduct> mProducts;
    /**
     * null shows the tappable "enter promocode" row; any non-null value, including "", shows the
     * text field row.
     */
    private String mPromocode;
    private RecyclerView.Adapter mAdapter = new RecyclerView.Adapter() {
        @Override
        public int getItemCount() {
            // Rows are the description, max(1, product count), the promocode row and the optional
            // last row: 3 products with the last row visible give 1 + 3 + 1 + 1 = 6, and loading
            // gives 1 + 1 + 1 + 1 = 4.
            return Math.max(1, mProducts != null ? mProducts.size() : 0) + 2 + (mCanNotPayCellVisible ? 1 : 0);
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0)
                return VIEW_TYPE_DESCRIPTION;
            // index counts rows after the description; with 3 products, indexes 0 to 2 are
            // products, 3 is the promocode row and 4 the last row, while during loading index 0 is
            // the spinner, 1 the promocode row and 2 the last row.
            int index = position - 1;
            if (index == 0) {
                if (mProducts == null)
                    return VIEW_TYPE_SPINNER;
                if (mProducts.size() == 0)
                    return VIEW_TYPE_ERROR;
            }
            if (mProducts != null && index < mProducts.size())
                return VIEW_TYPE_PRODUCT;
            // the row right after the products (or the spinner/error row) is the promocode row
            if (index - Math.max(1, mProducts != null ? mProducts.size() : 0) == 0)
                return mPromocode == null ? VIEW_TYPE_ENTER_PROMOCODE : VIEW_TYPE_PROMOCODE;
            // Only reached past the promocode row, which exists only when getItemCount added the
            // extra row.
            return VIEW_TYPE_CANNOT_PAY;
        }

        // Fixed text, colours and click listeners are set once per created holder; only the
        // promocode and product rows receive data in onBindViewHolder.
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ViewHolder holder;
            switch (viewType) {
                case VIEW_TYPE_DESCRIPTION:
                    holder = ViewHolder.getViewHolder(SubscriptionViewHolder.class, null, parent);
                    ((SubscriptionViewHolder)holder).detailTextLabel.setTextColor(ZenUtils.getColorStateList(R.color.black));
                    ((SubscriptionViewHolder)holder).detailTextLabel.setText(ZenUtils.getString(R.string.subscriptionList_advantages));
                    break;

                case VIEW_TYPE_SPINNER:
                    holder = ViewHolder.getViewHolder(SubscriptionViewHolder.class, null, parent);
                    ((SubscriptionViewHolder)holder).spinner.setVisibility(View.VISIBLE);
                    break;

                case VIEW_TYPE_ERROR:
                    holder = ViewHolder.getViewHolder(SubscriptionViewHolder.class, null, parent);
                    ((SubscriptionViewHolder)holder).detailTextLabel.setText(ZenUtils.getString(R.string.subscriptionList_connectionErrorMessage));
                    ((SubscriptionViewHolder)holder).detailTextLabel.setTextColor(ZenUtils.getColorStateList(R.color.red));
                    // Tapping the error row retries loading, which first shows the spinner again
                    // if the cache is still empty.
                    holder.itemView.setOnClickListener(view -> reloadData());
                    break;

                case VIEW_TYPE_ENTER_PROMOCODE:
                    // Tapping sets mPromocode to "", so getItemViewType now returns
                    // VIEW_TYPE_PROMOCODE for this position, and notifyItemChanged rebuilds the
                    // row as the text field row.
                    final ViewHolder itemHolder = holder = ViewHolder.getViewHolder(EnterPromocodeViewHolder.class, null, parent);
                    ((EnterPromocodeViewHolder)itemHolder).separator.setVisibility(mCanNotPayCellVisible ? View.VISIBLE : View.GONE);
                    holder.itemView.setOnClickListener(view -> {
                        mPromocode = "";
                        mAdapter.notifyItemChanged(itemHolder.getAdapterPosition());
                    });
                    break;

                case VIEW_TYPE_PROMOCODE:
                    holder = ViewHolder.getViewHolder(PromocodeViewHolder.class, null, parent);
                    final PromocodeViewHolder promocodeHolder = (PromocodeViewHolder)holder;
                    promocodeHolder.separator.setVisibility(mCanNotPayCellVisible ? View.VISIBLE : View.GONE);
                    promocodeHolder.applyButton.setOnClickListener(view -> {
                        // Applies only a non-empty code, and only while no progress dialog is
                        // counted, so repeated taps start no second purchase.
                        if (mPromocode.length() != 0 && mProgressDialogCount <= 0) {
                            showProgressDialog();
                            SubscriptionManager.purchase(mPromocode, (result, purchase, paidTill) -> onPurchaseCompleted(result, paidTill));
                        }
                    });
                    // Keeps mPromocode equal to the field's text, so the apply button and later
                    // binds use what the user typed.
                    promocodeHolder.textField.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            mPromocode = s.toString();
                        }
                    });
                    // Focus is requested only the first time a field row is created in this
                    // fragment; post runs it after the view is attached.
                    if (mPromocodeFirstShown) {
                        mPromocodeFirstShown = false;
                        promocodeHolder.itemView.post(() -> ZenUtils.focusView(promocodeHolder.textField));
                    }
                    break;

                case VIEW_TYPE_CANNOT_PAY:
                    holder = ViewHolder.getViewHolder(SubscriptionViewHolder.class, null, parent);
                    ((SubscriptionViewHolder)holder).textLabel.setText(ZenUtils.getString(R.string.subscriptionList_notReadyToPay));
                    ((SubscriptionViewHolder)holder).detailTextLabel.setTextColor(ZenUtils.getColorStateList(R.color.black));
                    ((SubscriptionViewHolder)holder).detailTextLabel.setText(ZenUtils.getString(R.string.subscriptionList_notReadyToPayDetails));
                    holder.itemView.setOnClickListener(view -> {
                        // MainActivity.skipPIN is set only when the last activity is a
                        // MainActivity, and the Helpshift conversation is opened either way.
                        if (getLastActivity() instanceof MainActivity)
                            MainActivity.skipPIN = true;
                        Helpshift.showConversation(getLastActivity(), ZenUtils.getString(R.string.subscriptionList_notWantToPay));
                    });
                    break;

                // Product rows are built here.
                default:
                    holder = ViewHolder.getViewHolder(ProductViewHolder.class, null, parent);
                    break;
            }
            // The row's minimum width is the list's current width, so rows span the list.
            holder.getView().setMinimumWidth(parent.getWidth());
            // The built ViewHolder's view is wrapped in a RecyclerViewHolder; onBindViewHolder
            // gets the inner holder back through getViewHolder.
            return new RecyclerViewHolder(holder.getView());
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int position) {
            RecyclerViewHolder holder = (RecyclerViewHolder)viewHolder;
            if (holder.getItemViewType() == VIEW_TYPE_PROMOCODE) {
                PromocodeViewHolder promocodeHolder = (PromocodeViewHolder)holder.getViewHolder();
                // The field is rewritten from mPromocode on every bind, so a rebuilt row keeps the
                // code typed so far.
                promocodeHolder.textField.setText(mPromocode);
            }
            else if (holder.getItemViewType() == VIEW_TYPE_PRODUCT) {
                final ProductViewHolder productHolder = (ProductViewHolder)holder.getViewHolder();
                // position - 1 skips the description row; product rows sit at positions 1 to the
                // product count.
                final SubscriptionManager.AvailableProduct product = mProducts.get(position - 1);
                productHolder.setProduct(product);
                // The listener is set on each bind because a reused holder may now show another
                // product.
                productHolder.itemView.setOnClickListener(view -> {
                    if (mProgressDialogCount <= 0) {
                        showProgressDialog();
                        SubscriptionManager.purchase(product, (result, purchase, paidTill) -> onPurchaseCompleted(result, paidTill));
                    }
                });
            }
        }
    };
    /**
     * Set to false once the promocode field has been focused for the first time.
     */
    private boolean mPromocodeFirstShown = true;
    private OnSubscriptionPurchaseListener mPurchaseListener;
    /**
     * Stays false unless the sticky event says otherwise; it controls whether the close button is
     * shown.
     */
    private boolean mCanBeCancelled = false;
    /**
     * Counts open progress requests: the dialog is created on the step from 0 to 1 and dismissed
     * on the step from 1 to 0, and taps treat any value above 0 as busy.
     */
    private int mProgressDialogCount = 0;
    private ProgressDialog mProgressDialog;

    /**
     * Carries the listener and the cancellable flag from show or showInFragment to onCreate.
     */
    private static class SubscriptionEvent {
        public OnSubscriptionPurchaseListener listener;
        public boolean canBeCancelled;
    }

    /**
     * Runs onPaidListener at once when no purchase is needed, or after a successful purchase; a
     * cancelled popup falls to the empty default and runs nothing.
     */
    public static void showIfNeeded(Fragment parent, boolean animated, boolean cancellable, final Runnable onPaidListener) {
        new SubscriptionFragment().showInFragmentIfNeeded(parent, animated, cancellable, new OnSubscriptionPurchaseListener() {
            @Override
            public void onSubscriptionPurchaseNeed(boolean purchaseNeed) {
                if (!purchaseNeed)
                    onPaidListener.run();
            }

            @Override
            public void onSubscriptionPurchaseComplete(@Nullable Long paidTill) {
                onPaidListener.run();
            }
        });
    }

    /**
     * onSubscriptionPurchaseNeed comes first, onSubscriptionPurchaseComplete follows a successful
     * purchase, and onSubscriptionPurchaseCancelled, empty by default, comes only from the close
     * button.
     */
    public static abstract class OnSubscriptionPurchaseListener {
        public abstract void onSubscriptionPurchaseNeed(boolean purchaseNeed);
        public abstract void onSubscriptionPurchaseComplete(@Nullable Long paidTill);
        public void onSubscriptionPurchaseCancelled() { }
    }

    /**
     * A null listener is allowed; the listener hears whether a purchase is needed before the popup
     * is shown, and a paid session shows nothing.
     */
    public void showInFragmentIfNeeded(Fragment parent, boolean animated, boolean cancellable, OnSubscriptionPurchaseListener listener) {
        boolean purchaseNeed = !SessionCache.isPaid();
        if (listener != null)
            listener.onSubscriptionPurchaseNeed(purchaseNeed);
        if (purchaseNeed)
            showInFragment(parent, animated, cancellable, listener);
    }

    /**
     * The event is posted before the popup is shown so that onCreate finds it; animated becomes
     * animation phase 1 or 0.
     */
    public void showInFragment(Fragment parent, boolean animated, boolean cancellable, OnSubscriptionPurchaseListener listener) {
        SubscriptionEvent event = new SubscriptionEvent();
        event.canBeCancelled = cancellable;
        event.listener = listener;
        DalreTra.getEventBus().postSticky(event);
        showInFragment(parent, animated ? 1 : 0, cancellable);
    }

    /**
     * Same as showInFragment, but the popup is placed through a FragmentManager and stack
     * identifier.
     */
    public void show(FragmentManager fragmentManager, int stackIdentifier, boolean animated, boolean cancellable, OnSubscriptionPurchaseListener listener) {
        SubscriptionEvent event = new SubscriptionEvent();
        event.canBeCancelled = cancellable;
        event.listener = listener;
        DalreTra.getEventBus().postSticky(event);
        show(fragmentManager, stackIdentifier, animated ? 1 : 0, cancellable);
    }

    public View getCloseButton() {
        return mCloseButton;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With no event the listener stays null and the popup stays non-cancellable.
        SubscriptionEvent event = DalreTra.getEventBus().getStickyEvent(SubscriptionEvent.class);
        if (event != null) {
            mPurchaseListener = event.listener;
            mCanBeCancelled = event.canBeCancelled;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The base class builds the popup container; the list and header are added into it below.
        PopupViewGroup parentView = (PopupViewGroup)super.onCreateView(inflater, container, savedInstanceState);

        Context context = parentView.getContext();

        mRecyclerView = new RecyclerView(context);
        mRecyclerView.setFocusableInTouchMode(true);
        mRecyclerView.setFocusable(true);
        mRecyclerView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        mRecyclerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mRecyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mRecyclerView.setVerticalFadingEdgeEnabled(false);
        mRecyclerView.setHorizontalFadingEdgeEnabled(false);
        mRecyclerView.setScrollbarFadingEnabled(true);
        mRecyclerView.setAdapter(mAdapter);

        View header = inflater.inflate(R.layout.subscription_list_header, parentView, false);

        mCloseButton = header.findViewById(R.id.close_button);
        // The close button appears only when the popup can be cancelled.
        mCloseButton.setVisibility(mCanBeCancelled ? View.VISIBLE : View.GONE);
        mCloseButton.setOnClickListener(view -> {
            // The popup is hidden first, then the listener hears of the cancellation.
            hide(1);
            if (mPurchaseListener != null)
                mPurchaseListener.onSubscriptionPurchaseCancelled();
        });

        // The container is given the list and header as its content and header views; the header
        // is added last, so it draws above the list.
        parentView.contentView = mRecyclerView;
        parentView.headerView = header;
        parentView.addView(mRecyclerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        parentView.addView(header);

        return parentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // View references are dropped with the view, and the close button's listener is cleared
        // before its reference.
        mRecyclerView = null;

        this.mCloseButton.setOnClickListener(null);
        this.mCloseButton = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The sticky event is released once the popup is gone for good; a popup recreated after a
        // configuration change still reads it in onCreate.
        if (getActivity() == null || !getActivity().isChangingConfigurations())
            DalreTra.getEventBus().removeStickyEvent(SubscriptionEvent.class);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Products are reloaded on every start, so returning to the popup shows fresh data or
        // retries a failed load.
        reloadData();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public String getScreenName() {
        // Name reported for this screen.
        return "Подписки";
    }

    @Override
    public void hide(int phaseAnim) {
        // The keyboard, which the promocode field may have raised, is closed before the popup
        // goes.
        ZenUtils.hideSoftKeyboard();
        super.hide(phaseAnim);
    }

    private void reloadData() {
        // The cached list is shown at once; when it is null, the spinner row shows until the
        // request answers, and a null answer becomes an empty list so the error row appears.
        mProducts = SubscriptionManager.getAvailableProducts();
        mAdapter.notifyDataSetChanged();
        if (mProducts == null)
            SubscriptionManager.getAvailableProducts((result, products) -> {
                mProducts = products != null ? products : new ArrayList<>();
                mAdapter.notifyDataSetChanged();
            });
    }

    private void showProgressDialog() {
        ZenUtils.hideSoftKeyboard();
        // Post-increment means only the call that finds 0 creates the dialog; nested calls only
        // raise the count.
        if (mProgressDialogCount++ == 0) {
            mProgressDialog = new ProgressDialog(getLastActivity());
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
        }
    }

    private void hideProgressDialog() {
        // Post-decrement compares the old value: from 1 the dialog is dismissed and the count
        // becomes 0, while from 0 it falls to -1 and is clamped back to 0 without a dismiss.
        if (mProgressDialogCount-- == 1) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
        if (mProgressDialogCount < 0)
            mProgressDialogCount = 0;
    }

    /**
     * A null paidTill marks failure; otherwise paidTill is passed on as the new paid-till value.
     */
    private void onPurchaseCompleted(IabResult result, @Nullable Long paidTill) {
        hideProgressDialog();
        if (paidTill == null) {
            // 7: item already owned, -1005: purchase cancelled by the user
            if (result.getResponse() == 7)
                Toast.makeText(getLastActivity(), R.string.subscriptionList_alreadyPaid, Toast.LENGTH_LONG).show();
            else if (result.getResponse() != -1005)
                Toast.makeText(getLastActivity(), R.string.subscriptionList_paymentErrorMessage, Toast.LENGTH_LONG).show();
        }
        else {
            // The listener hears of the success before the popup is hidden with animation and the
            // thank-you toast is shown.
            if (mPurchaseListener != null)
                mPurchaseListener.onSubscriptionPurchaseComplete(paidTill);
            hide(1);
            Toast.makeText(getLastActivity(), R.string.subscriptionList_paidMessage, Toast.LENGTH_SHORT).show();
        }
    }
}
