/*
 * Gives the settings screen's views as one object, rooted at a NestedScrollView and exposing
 * forty-five child views as public final fields. inflate builds the tree from
 * R.layout.fragment_settings and passes the root to bind. bind looks the children up one by one in
 * alphabetical order of field name and stops at the first id it cannot find, so a caller either
 * gets a binding with every field set or an exception naming one view. Many names share a suffix,
 * such as Pin in switchPin, tvLabelPin and viewPin, grouping a row container with its label and
 * its control.
 */
package app.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBindings;

import ru.dalretra.android.R;
import ru.dalretra.android.widget.TextView;

public final class SettingsBinding {
  /**
   * Private and reached only through getRoot; its type comes from the cast in bind, so the
   * layout's top view must be a NestedScrollView.
   */
  private final NestedScrollView rootView;

  /**
   * The four divider fields are typed as plain View, so the lookup accepts a view of any class
   * under these ids; only their presence is checked.
   */
  public final View dividerDeleteAccount;

  public final View dividerExport;

  public final View dividerPrivacyPolicy;

  public final View dividerResetAccount;

  /**
   * The two ImageViews share suffixes with tvLabelPrivacyPolicy, tvLabelTermsOfUse and the
   * matching view rows.
   */
  public final ImageView ivPrivacyPolicy;

  public final ImageView ivTermsOfUse;

  /**
   * The five SwitchCompat fields each have a tvLabel field and a view field with the same suffix:
   * Fingerprint, ParsePush, ParseSms, Pin and PlusLongTap.
   */
  public final SwitchCompat switchFingerprint;

  public final SwitchCompat switchParsePush;

  public final SwitchCompat switchParseSms;

  public final SwitchCompat switchPin;

  public final SwitchCompat switchPlusLongTap;

  /**
   * The twelve tvLabel fields use the app's own TextView class, not the platform one, so a
   * platform TextView under one of these ids fails the lookup with ClassCastException.
   */
  public final TextView tvLabelCurrency;

  public final TextView tvLabelExport;

  public final TextView tvLabelFingerprint;

  public final TextView tvLabelLanguage;

  public final TextView tvLabelParsePush;

  public final TextView tvLabelParseSms;

  public final TextView tvLabelPeriodStart;

  public final TextView tvLabelPin;

  public final TextView tvLabelPlusLongTap;

  public final TextView tvLabelPrivacyPolicy;

  public final TextView tvLabelTermsOfUse;

  public final TextView tvLabelTheme;

  /**
   * tvTextDelete, tvTextReset, tvTitleDelete and tvTitleReset have no label field; their suffixes
   * match viewDeleteAccount and viewResetAccount only in part.
   */
  public final TextView tvTextDelete;

  public final TextView tvTextReset;

  public final TextView tvTitleDelete;

  public final TextView tvTitleReset;

  /**
   * The four tvValue fields pair with tvLabel fields of the same suffix: Currency, Language,
   * PeriodStart and Theme.
   */
  public final TextView tvValueCurrency;

  public final TextView tvValueLanguage;

  public final TextView tvValuePeriodStart;

  public final TextView tvValueTheme;

  /**
   * The fourteen ConstraintLayout fields are the row containers; each suffix here appears again in
   * a tvLabel or tvTitle field, so one row groups several bound views.
   */
  public final ConstraintLayout viewCurrency;

  public final ConstraintLayout viewDeleteAccount;

  public final ConstraintLayout viewExport;

  public final ConstraintLayout viewFingerprint;

  public final ConstraintLayout viewLanguage;

  public final ConstraintLayout viewParsePush;

  public final ConstraintLayout viewParseSms;

  public final ConstraintLayout viewPeriodStart;

  public final ConstraintLayout viewPin;

  public final ConstraintLayout viewPlusLongTap;

  public final ConstraintLayout viewPrivacyPolicy;

  public final ConstraintLayout viewResetAccount;

  public final ConstraintLayout viewTermsOfUse;

  public final ConstraintLayout viewTheme;

  /**
   * Private, so bind is the only way to build an instance. The parameter order must match the
   * argument order in bind exactly; since many neighbouring parameters share a type, swapping two
   * would still compile but would point fields at the wrong views.
   */
  private SettingsBinding(@NonNull NestedScrollView rootView, @NonNull View dividerDeleteAccount,
      @NonNull View dividerExport, @NonNull View dividerPrivacyPolicy,
      @NonNull View dividerResetAccount, @NonNull ImageView ivPrivacyPolicy,
      @NonNull ImageView ivTermsOfUse, @NonNull SwitchCompat switchFingerprint,
      @NonNull SwitchCompat switchParsePush, @NonNull SwitchCompat switchParseSms,
      @NonNull SwitchCompat switchPin, @NonNull SwitchCompat switchPlusLongTap,
      @NonNull TextView tvLabelCurrency, @NonNull TextView tvLabelExport,
      @NonNull TextView tvLabelFingerprint, @NonNull TextView tvLabelLanguage,
      @NonNull TextView tvLabelParsePush, @NonNull TextView tvLabelParseSms,
      @NonNull TextView tvLabelPeriodStart, @NonNull TextView tvLabelPin,
      @NonNull TextView tvLabelPlusLongTap, @NonNull TextView tvLabelPrivacyPolicy,
      @NonNull TextView tvLabelTermsOfUse, @NonNull TextView tvLabelTheme,
      @NonNull TextView tvTextDelete, @NonNull TextView tvTextReset, @NonNull TextView tvTitleDelete,
      @NonNull TextView tvTitleReset, @NonNull TextView tvValueCurrency,
      @NonNull TextView tvValueLanguage, @NonNull TextView tvValuePeriodStart,
      @NonNull TextView tvValueTheme, @NonNull ConstraintLayout viewCurrency,
      @NonNull ConstraintLayout viewDeleteAccount, @NonNull ConstraintLayout viewExport,
      @NonNull ConstraintLayout viewFingerprint, @NonNull ConstraintLayout viewLanguage,
      @NonNull ConstraintLayout viewParsePush, @NonNull ConstraintLayout viewParseSms,
      @NonNull ConstraintLayout viewPeriodStart, @NonNull ConstraintLayout viewPin,
      @NonNull ConstraintLayout viewPlusLongTap, @NonNull ConstraintLayout viewPrivacyPolicy,
      @NonNull ConstraintLayout viewResetAccount, @NonNull ConstraintLayout viewTermsOfUse,
      @NonNull ConstraintLayout viewTheme) {
    this.rootView = rootView;
    this.dividerDeleteAccount = dividerDeleteAccount;
    this.dividerExport = dividerExport;
    this.dividerPrivacyPolicy = dividerPrivacyPolicy;
    this.dividerResetAccount = dividerResetAccount;
    this.ivPrivacyPolicy = ivPrivacyPolicy;
    this.ivTermsOfUse = ivTermsOfUse;
    this.switchFingerprint = switchFingerprint;
    this.switchParsePush = switchParsePush;
    this.switchParseSms = switchParseSms;
    this.switchPin = switchPin;
    this.switchPlusLongTap = switchPlusLongTap;
    this.tvLabelCurrency = tvLabelCurrency;
    this.tvLabelExport = tvLabelExport;
    this.tvLabelFingerprint = tvLabelFingerprint;
    this.tvLabelLanguage = tvLabelLanguage;
    this.tvLabelParsePush = tvLabelParsePush;
    this.tvLabelParseSms = tvLabelParseSms;
    this.tvLabelPeriodStart = tvLabelPeriodStart;
    this.tvLabelPin = tvLabelPin;
    this.tvLabelPlusLongTap = tvLabelPlusLongTap;
    this.tvLabelPrivacyPolicy = tvLabelPrivacyPolicy;
    this.tvLabelTermsOfUse = tvLabelTermsOfUse;
    this.tvLabelTheme = tvLabelTheme;
    this.tvTextDelete = tvTextDelete;
    this.tvTextReset = tvTextReset;
    this.tvTitleDelete = tvTitleDelete;
    this.tvTitleReset = tvTitleReset;
    this.tvValueCurrency = tvValueCurrency;
    this.tvValueLanguage = tvValueLanguage;
    this.tvValuePeriodStart = tvValuePeriodStart;
    this.tvValueTheme = tvValueTheme;
    this.viewCurrency = viewCurrency;
    this.viewDeleteAccount = viewDeleteAccount;
    this.viewExport = viewExport;
    this.viewFingerprint = viewFingerprint;
    this.viewLanguage = viewLanguage;
    this.viewParsePush = viewParsePush;
    this.viewParseSms = viewParseSms;
    this.viewPeriodStart = viewPeriodStart;
    this.viewPin = viewPin;
    this.viewPlusLongTap = viewPlusLongTap;
    this.viewPrivacyPolicy = viewPrivacyPolicy;
    this.viewResetAccount = viewResetAccount;
    this.viewTermsOfUse = viewTermsOfUse;
    this.viewTheme = viewTheme;
  }

  /**
   * Returns the same NestedScrollView that bind received, not a copy or a new lookup.
   */
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  /**
   * parent is used for layout parameters and, when attachToParent is true, as the container the
   * new root is added to.
   */
  @NonNull
  public static SettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is passed to the inflater as false on purpose: with true, LayoutInflater
    // would return parent instead of the layout root, and bind would then search the parent's tree
    // and cast the parent.
    View root = inflater.inflate(R.layout.fragment_settings, parent, false);
    // With attachToParent true and parent null, addView fails with NullPointerException, so
    // callers that attach must supply a parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Each of the forty-five lookups either yields a view or ends the block; the constructor runs
   * only after all of them succeed, so one missing id is enough to make the whole call throw.
   */
  @NonNull
  public static SettingsBinding bind(@NonNull View rootView) {
    // A lookup that finds no view leaves the block with that view's id.
    int id;
    missingId: {
      // Lookups go in alphabetical order of field name, and that order decides which id is
      // reported: with tvLabelPin and viewTheme both absent, the message names tvLabelPin because
      // it comes first.
      id = R.id.dividerDeleteAccount;
      // findChildViewById searches below rootView, so the root's own id is never matched here.
      View dividerDeleteAccount = ViewBindings.findChildViewById(rootView, id);
      if (dividerDeleteAccount == null) {
        break missingId;
      }

      id = R.id.dividerExport;
      View dividerExport = ViewBindings.findChildViewById(rootView, id);
      if (dividerExport == null) {
        break missingId;
      }

      id = R.id.dividerPrivacyPolicy;
      View dividerPrivacyPolicy = ViewBindings.findChildViewById(rootView, id);
      if (dividerPrivacyPolicy == null) {
        break missingId;
      }

      id = R.id.dividerResetAccount;
      View dividerResetAccount = ViewBindings.findChildViewById(rootView, id);
      if (dividerResetAccount == null) {
        break missingId;
      }

      // The result of findChildViewById is cast to the declared type; a view with this id but
      // another class throws ClassCastException here instead of breaking out of the block.
      id = R.id.ivPrivacyPolicy;
      ImageView ivPrivacyPolicy = ViewBindings.findChildViewById(rootView, id);
      if (ivPrivacyPolicy == null) {
        break missingId;
      }

      id = R.id.ivTermsOfUse;
      ImageView ivTermsOfUse = ViewBindings.findChildViewById(rootView, id);
      if (ivTermsOfUse == null) {
        break missingId;
      }

      // The five switches are looked up as SwitchCompat, so each id must belong to that class or a
      // subclass of it.
      id = R.id.switchFingerprint;
      SwitchCompat switchFingerprint = ViewBindings.findChildViewById(rootView, id);
      if (switchFingerprint == null) {
        break missingId;
      }

      id = R.id.switchParsePush;
      SwitchCompat switchParsePush = ViewBindings.findChildViewById(rootView, id);
      if (switchParsePush == null) {
        break missingId;
      }

      id = R.id.switchParseSms;
      SwitchCompat switchParseSms = ViewBindings.findChildViewById(rootView, id);
      if (switchParseSms == null) {
        break missingId;
      }

      id = R.id.switchPin;
      SwitchCompat switchPin = ViewBindings.findChildViewById(rootView, id);
      if (switchPin == null) {
        break missingId;
      }

      id = R.id.switchPlusLongTap;
      SwitchCompat switchPlusLongTap = ViewBindings.findChildViewById(rootView, id);
      if (switchPlusLongTap == null) {
        break missingId;
      }

      // From here to tvValueTheme, every lookup expects the app's own TextView class imported
      // above.
      id = R.id.tvLabelCurrency;
      TextView tvLabelCurrency = ViewBindings.findChildViewById(rootView, id);
      if (tvLabelCurrency == null) {
        break missingId;
      }

      id = R.id.tvLabelExport;
      TextView tvLabelExport = ViewBindings.findChildViewById(rootView, id);
      if (tvLabelExport == null) {
        break missingId;
      }

      id = R.id.tvLabelFingerprint;
      TextView tvLabelFingerprint = ViewBindings.findChildViewById(rootView, id);
      if (tvLabelFingerprint == null) {
        break missingId;
      }

      id = R.id.tvLabelLanguage;
      TextView tvLabelLanguage = ViewBindings.findChildViewById(rootView, id);
      if (tvLabelLanguage == null) {
        break missingId;
      }

      id = R.id.tvLabelParsePush;
      TextView tvLabelParsePush = ViewBindings.findChildViewById(rootView, id);
      if (tvLabelParsePush == null) {
        break missingId;
      }

      id = R.id.tvLabelParseSms;
      TextView tvLabelParseSms = ViewBindings.findChildViewById(rootView, id);
      if (tvLabelParseSms == null) {
        break missingId;
      }

      id = R.id.tvLabelPeriodStart;
      TextView tvLabelPeriodStart = ViewBindings.findChildViewById(rootView, id);
      if (tvLabelPeriodStart == null) {
        break missingId;
      }

      id = R.id.tvLabelPin;
      TextView tvLabelPin = ViewBindings.findChildViewById(rootView, id);
      if (tvLabelPin == null) {
        break missingId;
      }

      id = R.id.tvLabelPlusLongTap;
      TextView tvLabelPlusLongTap = ViewBindings.findChildViewById(rootView, id);
      if (tvLabelPlusLongTap == null) {
        break missingId;
      }

      id = R.id.tvLabelPrivacyPolicy;
      TextView tvLabelPrivacyPolicy = ViewBindings.findChildViewById(rootView, id);
      if (tvLabelPrivacyPolicy == null) {
        break missingId;
      }

      id = R.id.tvLabelTermsOfUse;
      TextView tvLabelTermsOfUse = ViewBindings.findChildViewById(rootView, id);
      if (tvLabelTermsOfUse == null) {
        break missingId;
      }

      id = R.id.tvLabelTheme;
      TextView tvLabelTheme = ViewBindings.findChildViewById(rootView, id);
      if (tvLabelTheme == null) {
        break missingId;
      }

      // These four lookups have no matching label lookups; each still ends the block if its view
      // is absent.
      id = R.id.tvTextDelete;
      TextView tvTextDelete = ViewBindings.findChildViewById(rootView, id);
      if (tvTextDelete == null) {
        break missingId;
      }

      id = R.id.tvTextReset;
      TextView tvTextReset = ViewBindings.findChildViewById(rootView, id);
      if (tvTextReset == null) {
        break missingId;
      }

      id = R.id.tvTitleDelete;
      TextView tvTitleDelete = ViewBindings.findChildViewById(rootView, id);
      if (tvTitleDelete == null) {
        break missingId;
      }

      id = R.id.tvTitleReset;
      TextView tvTitleReset = ViewBindings.findChildViewById(rootView, id);
      if (tvTitleReset == null) {
        break missingId;
      }

      id = R.id.tvValueCurrency;
      TextView tvValueCurrency = ViewBindings.findChildViewById(rootView, id);
      if (tvValueCurrency == null) {
        break missingId;
      }

      id = R.id.tvValueLanguage;
      TextView tvValueLanguage = ViewBindings.findChildViewById(rootView, id);
      if (tvValueLanguage == null) {
        break missingId;
      }

      id = R.id.tvValuePeriodStart;
      TextView tvValuePeriodStart = ViewBindings.findChildViewById(rootView, id);
      if (tvValuePeriodStart == null) {
        break missingId;
      }

      id = R.id.tvValueTheme;
      TextView tvValueTheme = ViewBindings.findChildViewById(rootView, id);
      if (tvValueTheme == null) {
        break missingId;
      }

      // The row containers come last in the order, so a layout missing both a row and any earlier
      // child reports the earlier child.
      id = R.id.viewCurrency;
      ConstraintLayout viewCurrency = ViewBindings.findChildViewById(rootView, id);
      if (viewCurrency == null) {
        break missingId;
      }

      id = R.id.viewDeleteAccount;
      ConstraintLayout viewDeleteAccount = ViewBindings.findChildViewById(rootView, id);
      if (viewDeleteAccount == null) {
        break missingId;
      }

      id = R.id.viewExport;
      ConstraintLayout viewExport = ViewBindings.findChildViewById(rootView, id);
      if (viewExport == null) {
        break missingId;
      }

      id = R.id.viewFingerprint;
      ConstraintLayout viewFingerprint = ViewBindings.findChildViewById(rootView, id);
      if (viewFingerprint == null) {
        break missingId;
      }

      id = R.id.viewLanguage;
      ConstraintLayout viewLanguage = ViewBindings.findChildViewById(rootView, id);
      if (viewLanguage == null) {
        break missingId;
      }

      id = R.id.viewParsePush;
      ConstraintLayout viewParsePush = ViewBindings.findChildViewById(rootView, id);
      if (viewParsePush == null) {
        break missingId;
      }

      id = R.id.viewParseSms;
      ConstraintLayout viewParseSms = ViewBindings.findChildViewById(rootView, id);
      if (viewParseSms == null) {
        break missingId;
      }

      id = R.id.viewPeriodStart;
      ConstraintLayout viewPeriodStart = ViewBindings.findChildViewById(rootView, id);
      if (viewPeriodStart == null) {
        break missingId;
      }

      id = R.id.viewPin;
      ConstraintLayout viewPin = ViewBindings.findChildViewById(rootView, id);
      if (viewPin == null) {
        break missingId;
      }

      id = R.id.viewPlusLongTap;
      ConstraintLayout viewPlusLongTap = ViewBindings.findChildViewById(rootView, id);
      if (viewPlusLongTap == null) {
        break missingId;
      }

      id = R.id.viewPrivacyPolicy;
      ConstraintLayout viewPrivacyPolicy = ViewBindings.findChildViewById(rootView, id);
      if (viewPrivacyPolicy == null) {
        break missingId;
      }

      id = R.id.viewResetAccount;
      ConstraintLayout viewResetAccount = ViewBindings.findChildViewById(rootView, id);
      if (viewResetAccount == null) {
        break missingId;
      }

      id = R.id.viewTermsOfUse;
      ConstraintLayout viewTermsOfUse = ViewBindings.findChildViewById(rootView, id);
      if (viewTermsOfUse == null) {
        break missingId;
      }

      // Last lookup; passing this check means every field now holds a non-null view.
      id = R.id.viewTheme;
      ConstraintLayout viewTheme = ViewBindings.findChildViewById(rootView, id);
      if (viewTheme == null) {
        break missingId;
      }

      // Arguments follow the constructor's parameter order, which here matches the lookup order;
      // the cast of rootView throws ClassCastException if the layout root is not a
      // NestedScrollView.
      return new SettingsBinding((NestedScrollView) rootView, dividerDeleteAccount, dividerExport,
          dividerPrivacyPolicy, dividerResetAccount, ivPrivacyPolicy, ivTermsOfUse,
          switchFingerprint, switchParsePush, switchParseSms, switchPin, switchPlusLongTap,
          tvLabelCurrency, tvLabelExport, tvLabelFingerprint, tvLabelLanguage, tvLabelParsePush,
          tvLabelParseSms, tvLabelPeriodStart, tvLabelPin, tvLabelPlusLongTap, tvLabelPrivacyPolicy,
          tvLabelTermsOfUse, tvLabelTheme, tvTextDelete, tvTextReset, tvTitleDelete, tvTitleReset,
          tvValueCurrency, tvValueLanguage, tvValuePeriodStart, tvValueTheme, viewCurrency,
          viewDeleteAccount, viewExport, viewFingerprint, viewLanguage, viewParsePush, viewParseSms,
          viewPeriodStart, viewPin, viewPlusLongTap, viewPrivacyPolicy, viewResetAccount,
          viewTermsOfUse, viewTheme);
    }
    // Reached only through a break; id holds the first id that was not found, and getResourceName
    // turns it into its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view surfaces as a NullPointerException carrying the view's name, raised at bind
    // time rather than later at first use of the field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
