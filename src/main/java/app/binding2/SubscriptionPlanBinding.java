/*
 * Binds the subscription plan layout, which is inflated into a required parent. It holds a header
 * with a picture and title, product and feature lists with their containers, buy, cancel and
 * restore buttons, a referral link section, hint, link and error texts, and a progress wheel.
 * inflate attaches the layout to the parent and bind searches that parent for all nineteen views
 * in a fixed order, returning a binding only when every one is found. Otherwise bind throws
 * NullPointerException naming the first missing ID, so a layout that drops or renames a view fails
 * here before any field is used.
 */
package app.binding2;

import androidx.viewbinding.ViewBindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.pnikosis.materialishprogress.ProgressWheel;

import ru.dalretra.android.R;
import ru.dalretra.android.widget.Button;
import ru.dalretra.android.widget.ImageView;
import ru.dalretra.android.widget.TextView;

public final class SubscriptionPlanBinding {
    /**
     * This is the view passed to bind. Via inflate it is the caller's parent group, because the
     * two-argument inflate attaches the content to that group and returns it.
     */
    private final View rootView;

    public final Button buyButton;

    public final Button cancelButton;

    public final Button restoreButton;

    /**
     * Each list has its own LinearLayout container, featuresView and productsView, resolved under
     * a separate ID. The RecyclerView and the section around it are therefore distinct fields.
     */
    public final RecyclerView featuresList;

    public final LinearLayout featuresView;

    public final ConstraintLayout headerView;

    public final ImageView pictureImage;

    public final RecyclerView productsList;

    public final LinearLayout productsView;

    /**
     * ProgressWheel comes from an imported progress-indicator library, not the widget package used
     * for the buttons and texts, so its lookup casts to that library type.
     */
    public final ProgressWheel progressWheel;

    /**
     * referralLinkView and referralLinkText are looked up under separate IDs as a LinearLayout and
     * a TextView. Both must be present for bind to succeed.
     */
    public final LinearLayout referralLinkView;

    public final LinearLayout subscriptionView;

    public final TextView errorText;

    public final TextView featuresFooterText;

    public final TextView featuresTitleText;

    public final TextView hintText;

    public final TextView linksText;

    public final TextView referralLinkText;

    public final TextView titleText;

    private SubscriptionPlanBinding(View rootView, Button buyButton, Button cancelButton, Button restoreButton,
            RecyclerView featuresList, LinearLayout featuresView, ConstraintLayout headerView, ImageView pictureImage,
            RecyclerView productsList, LinearLayout productsView, ProgressWheel progressWheel,
            LinearLayout referralLinkView, LinearLayout subscriptionView, TextView errorText,
            TextView featuresFooterText, TextView featuresTitleText, TextView hintText, TextView linksText,
            TextView referralLinkText, TextView titleText) {
        this.rootView = rootView;
        this.buyButton = buyButton;
        this.cancelButton = cancelButton;
        this.restoreButton = restoreButton;
        this.featuresList = featuresList;
        this.featuresView = featuresView;
        this.headerView = headerView;
        this.pictureImage = pictureImage;
        this.productsList = productsList;
        this.productsView = productsView;
        this.progressWheel = progressWheel;
        this.referralLinkView = referralLinkView;
        this.subscriptionView = subscriptionView;
        this.errorText = errorText;
        this.featuresFooterText = featuresFooterText;
        this.featuresTitleText = featuresTitleText;
        this.hintText = hintText;
        this.linksText = linksText;
        this.referralLinkText = referralLinkText;
        this.titleText = titleText;
    }

    /**
     * The nineteen lookups nest one per level, and each else branch records the ID whose lookup
     * returned null at that depth. id therefore always holds the earliest missing view in this
     * order: buttons, lists and containers, progress wheel, then the texts ending with tvTitle.
     */
    public static SubscriptionPlanBinding bind(View rootView) {
        int id;
        // ViewBindings.findChildViewById returns null when the ID is not found under rootView; every lookup below
        // depends on that null to choose the error ID.
        Button buyButton = (Button) ViewBindings.findChildViewById(rootView, R.id.btnBuy);
        // From here on, each branch is entered only if every earlier view was found. Once an
        // earlier view is missing, no later view is searched.
        if (buyButton != null) {
            Button cancelButton = (Button) ViewBindings.findChildViewById(rootView, R.id.btnCancel);
            if (cancelButton != null) {
                Button restoreButton = (Button) ViewBindings.findChildViewById(rootView, R.id.btnRestoreSubscription);
                if (restoreButton != null) {
                    RecyclerView featuresList = (RecyclerView) ViewBindings.findChildViewById(rootView, R.id.featuresList);
                    if (featuresList != null) {
                        LinearLayout featuresView = (LinearLayout) ViewBindings.findChildViewById(rootView, R.id.featuresView);
                        if (featuresView != null) {
                            ConstraintLayout headerView = (ConstraintLayout) ViewBindings.findChildViewById(rootView, R.id.headerView);
                            if (headerView != null) {
                                // ivPicture is cast to the imported widget ImageView, not
                                // android.widget.ImageView. If the layout declares a different
                                // view type under this ID, the cast throws ClassCastException
                                // instead of reaching the missing-view message.
                                ImageView pictureImage = (ImageView) ViewBindings.findChildViewById(rootView, R.id.ivPicture);
                                if (pictureImage != null) {
                                    RecyclerView productsList = (RecyclerView) ViewBindings.findChildViewById(rootView, R.id.productsList);
                                    if (productsList != null) {
                                        LinearLayout productsView = (LinearLayout) ViewBindings.findChildViewById(rootView, R.id.productsView);
                                        if (productsView != null) {
                                            // The ID here is progressView while the field is named
                                            // progressWheel. A failure reports progressView, which
                                            // is the name to look for in the layout.
                                            ProgressWheel progressWheel = (ProgressWheel) ViewBindings.findChildViewById(rootView, R.id.progressView);
                                            if (progressWheel != null) {
                                                LinearLayout referralLinkView = (LinearLayout) ViewBindings.findChildViewById(rootView, R.id.referralLinkView);
                                                if (referralLinkView != null) {
                                                    LinearLayout subscriptionView = (LinearLayout) ViewBindings.findChildViewById(rootView, R.id.subscriptionView);
                                                    if (subscriptionView != null) {
                                                        // tvError is the first text checked, right after the
                                                        // subscription container. Its place in this order
                                                        // decides which name is reported when several texts
                                                        // are absent.
                                                        TextView errorText = (TextView) ViewBindings.findChildViewById(rootView, R.id.tvError);
                                                        if (errorText != null) {
                                                            TextView featuresFooterText = (TextView) ViewBindings.findChildViewById(rootView, R.id.tvFeaturesFooter);
                                                            if (featuresFooterText != null) {
                                                                TextView featuresTitleText = (TextView) ViewBindings.findChildViewById(rootView, R.id.tvFeaturesTitle);
                                                                if (featuresTitleText != null) {
                                                                    TextView hintText = (TextView) ViewBindings.findChildViewById(rootView, R.id.tvHint);
                                                                    if (hintText != null) {
                                                                        TextView linksText = (TextView) ViewBindings.findChildViewById(rootView, R.id.tvLinks);
                                                                        if (linksText != null) {
                                                                            TextView referralLinkText = (TextView) ViewBindings.findChildViewById(rootView, R.id.tvReferralLink);
                                                                            if (referralLinkText != null) {
                                                                                TextView titleText = (TextView) ViewBindings.findChildViewById(rootView, R.id.tvTitle);
                                                                                if (titleText != null) {
                                                                                    // The binding is constructed only after all nineteen
                                                                                    // checks pass, so none of its public fields is null.
                                                                                    return new SubscriptionPlanBinding(rootView, buyButton, cancelButton,
                                                                                        restoreButton, featuresList, featuresView, headerView, pictureImage,
                                                                                        productsList, productsView, progressWheel, referralLinkView,
                                                                                        subscriptionView, errorText, featuresFooterText, featuresTitleText,
                                                                                        hintText, linksText, referralLinkText, titleText);
                                                                                }
                                                                                id = R.id.tvTitle;
                                                                            } else {
                                                                                id = R.id.tvReferralLink;
                                                                            }
                                                                        } else {
                                                                            id = R.id.tvLinks;
                                                                        }
                                                                    } else {
                                                                        // A layout missing both tvHint and tvTitle reports
                                                                        // tvHint from this branch. tvTitle is checked later
                                                                        // and is never reached.
                                                                        id = R.id.tvHint;
                                                                    }
                                                                } else {
                                                                    id = R.id.tvFeaturesTitle;
                                                                }
                                                            } else {
                                                                id = R.id.tvFeaturesFooter;
                                                            }
                                                        } else {
                                                            id = R.id.tvError;
                                                        }
                                                    } else {
                                                        id = R.id.subscriptionView;
                                                    }
                                                } else {
                                                    id = R.id.referralLinkView;
                                                }
                                            } else {
                                                id = R.id.progressView;
                                            }
                                        } else {
                                            id = R.id.productsView;
                                        }
                                    } else {
                                        id = R.id.productsList;
                                    }
                                } else {
                                    id = R.id.ivPicture;
                                }
                            } else {
                                id = R.id.headerView;
                            }
                        } else {
                            id = R.id.featuresView;
                        }
                    } else {
                        id = R.id.featuresList;
                    }
                } else {
                    id = R.id.btnRestoreSubscription;
                }
            } else {
                id = R.id.btnCancel;
            }
        } else {
            id = R.id.btnBuy;
        }
        // getResourceName gives the full resource name for the message. The throw is reached only
        // through one of the nineteen else assignments, so id is always set.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

    /**
     * A null root throws NullPointerException with the message "parent" before the inflater is
     * touched, because the content must be inflated into an existing group.
     */
    public static SubscriptionPlanBinding inflate(LayoutInflater inflater, ViewGroup root) {
        if (root == null) {
            throw new NullPointerException("parent");
        }
        // This two-argument inflate attaches the inflated content to root and returns root. bind
        // is therefore called on root and finds the views among its descendants.
        inflater.inflate(R.layout.view_subscription_plan, root);
        return bind(root);
    }
}
