/*
 * Builds a settings screen as one ListView whose rows are laid out by position arithmetic in an
 * anonymous BaseAdapter. A matching click listener maps the same positions to actions, so the two
 * must be edited in step. onCreate builds the adapter, the listeners and two popups (currency and
 * language) once. onCreateView wires the listeners to each fresh list, and onStart reloads the
 * shared-access users and attaches the adapter. The user list in mUsers changes the row count,
 * which shifts every row counted back from the end. API calls run on io threads with their results
 * delivered on the main thread, and event bus events trigger reloads.
 */
package ru.dalretra.android.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import androidx.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import de.greenrobot.event.EventBusException;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Map;

import ru.dalretra.android.FileProvider;
import ru.dalretra.android.R;
import ru.dalretra.android.DalreTra;
import ru.dalretra.android.activities.EnterActivity;
import ru.dalretra.android.activities.MainActivity;
import ru.dalretra.android.adapters.InstrumentsAdapter;
import ru.dalretra.android.controlaouth.DiffTask;
import ru.dalretra.android.controlaouth.OAuthUtils;
import ru.dalretra.android.controlaouth.DalreTraAPI;
import ru.dalretra.android.infrastructure.db.DatabaseManager;
import ru.dalretra.android.holders.PopupListItemViewHolder;
import ru.dalretra.android.holders.PopupViewHolder;
import ru.dalretra.android.holders.ViewHolder;
import ru.dalretra.android.sms.SMSService;
import ru.dalretra.android.support.Callback;
import ru.dalretra.android.support.ConfirmListener;
import ru.dalretra.android.support.SessionCache;
import ru.dalretra.android.support.ZenDate;
import ru.dalretra.android.support.ZenUtils;
import ru.dalretra.android.tableobjects.Instrument;
import ru.dalretra.android.tableobjects.User;
import ru.dalretra.android.viper.modules.settings.notifications.NotificationSettingsActivity;

public class SettingsFragment extends ZenFragment {
    private ListView mList;
    private BaseAdapter mListAdapter;
    private AdapterView.OnItemClickListener mListClickListener;
    private AdapterView.OnItemLongClickListener mListLongClickListener;
    /**
     * Paid-till time in Unix seconds, or null when there is none; it drives the text of row 0.
     */
    private Long mPaidTill;
    /**
     * Null when the current user has a parent. In that case the shared-access user rows and the
     * Add user row are left out of the list.
     */
    private ArrayList<User> mUsers;
    /**
     * Locale id currently marked in the language popup and shown on the language row.
     */
    private String mLocaleId;
    private PopupViewHolder mCurrencyPopup;
    private PopupViewHolder mLanguagePopup;

    private static final int REQUEST_CODE_WRITE_EXTERNAL_STORAGE_CSV = 0;

    private static final int REQUEST_CODE_WRITE_EXTERNAL_STORAGE_JSON = 1;

    /**
     * Only a Subscriber event carrying code 10002 triggers a reload, and only while the fragment
     * is started; onStart reloads in any case.
     */
    public void onEventMainThread(DalreTra.Subscriber event) {
        if (event.code == 10002 && isStarted()) {
            reloadUsers();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Resources res = getResources();
        setTitle(res.getString(R.string.screen_settings));
        try {
            // If EventBus raises EventBusException, registration is skipped silently so creation
            // continues; the matching unregister is in onDestroy.
            DalreTra.getEventBus().register(this);
        } catch (EventBusException ignore) {}
        // Read once here; after that, only the subscription purchase callback replaces it.
        mPaidTill = SessionCache.getUser().paidTill;
        mLocaleId = ZenUtils.getLocaleId();
        // Currency picker popup: it lists instruments, marks the user's current one when linked,
        // and applies a tap through setCurrency, which also dismisses it.
        mCurrencyPopup = new PopupViewHolder() {
            private final InstrumentsAdapter mAdapter = new InstrumentsAdapter();

            @Override
            protected void fillFields() {
                super.fillFields();
                listView.setAdapter(mAdapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The tapped instrument's lid becomes the session user's currency.
                        Instrument i = (Instrument) mAdapter.getItem(position);
                        setCurrency(i.lid);
                    }
                });
            }

            @Override
            public void link(Object dismissable) {
                super.link(dismissable);
                // Runs each time the popup is linked, so the highlighted and scrolled-to row
                // follows the user's current instrument.
                int position = mAdapter.getItemPosition(SessionCache.getUser().getInstrument());
                mAdapter.setSelection(position);
                listView.setSelection(position);
            }
        };
        // Language picker popup offering three fixed locale ids. A tap saves the choice and
        // restarts MainActivity.
        mLanguagePopup = new PopupViewHolder() {
            private final String[] mLocaleIds = new String[] {"ru_RU", "en_US", "uk_UA"};

            private BaseAdapter mAdapter;

            @Override
            protected void fillFields() {
                super.fillFields();
                // The adapter is built on the first fill and reused afterwards; only the ListView
                // binding and the click listener are reapplied each time.
                if (mAdapter == null) {
                    mAdapter = new BaseAdapter() {
                        @Override
                        public int getCount() {
                            return mLocaleIds.length;
                        }

                        @Override
                        public Object getItem(int position) {
                            return null;
                        }

                        @Override
                        public long getItemId(int position) {
                            return 0;
                        }

                        @Override
                        public View getView(int position, View convertView, ViewGroup parent) {
                            final String id = mLocaleIds[position];
                            PopupListItemViewHolder holder = ViewHolder.getViewHolder(
                                    PopupListItemViewHolder.class, convertView, parent);
                            holder.textLabel.setText(getDisplayLanguage(id));
                            // Marks only the row whose id equals the fragment's mLocaleId.
                            holder.setSelected(mLocaleId.equals(id));
                            return holder.view;
                        }
                    };
                }
                listView.setAdapter(mAdapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        mLocaleId = mLocaleIds[position];
                        // The cast requires the host to be MainActivity. Its selected menu
                        // position travels in the restart intent under
                        // mainActivity.menuSelectedIndex.
                        MainActivity activity = (MainActivity) getLastActivity();
                        Intent intent = new Intent(activity, MainActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("mainActivity.menuSelectedIndex", activity.getSelectedMenuItemPosition());
                        MainActivity.skipPIN = true;
                        // commit() writes the language preference synchronously, so it is stored
                        // before the current activity finishes and the new MainActivity starts.
                        DalreTra.getPreferences().edit().putString("language", mLocaleId).commit();
                        DalreTra.getCurrentActivity().finish();
                        DalreTra.getCurrentActivity().startActivity(intent);
                        DalreTra.getEventBus().post(new ZenUtils.LocaleEvent());
                    }
                });
            }
        };
        // Main list adapter. Every row is identified only by its position; there are no backing
        // items, so getItem returns null and getItemId returns 0.
        mListAdapter = new BaseAdapter() {
            @Override
            public int getCount() {
                // With mUsers null the count is 20 and there are no user rows. With n users the
                // count is 22 + n: rows 11 to 10 + n are users, row 11 + n is Add user, and the
                // tail is addressed as getCount() minus 10 down to minus 1. Example, n = 2: the
                // count is 24, users sit at rows 11 and 12, Add user at 13, exit at 22 and the
                // version at 23.
                return 20 + (mUsers != null ? mUsers.size() + 2 : 0);
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public boolean areAllItemsEnabled() {
                return false;
            }

            @Override
            public boolean isEnabled(int position) {
                // Only row types 0 and 1 are clickable. Headers (types 2 and 3) and the version
                // footer (type 4) are disabled, and the click listener checks the type again.
                return getItemViewType(position) < 2;
            }

            @Override
            public int getViewTypeCount() {
                // Covers every value getItemViewType returns for a valid position (0 to 4); the
                // ListView recycles views separately per type.
                return 5;
            }

            @Override
            public int getItemViewType(int position) {
                int result;
                // Positions outside 0..getCount()-1 get -1.
                if (position >= 0 && position < getCount()) {
                    // Headers sit at rows 2 and 8 and at count - 10, count - 5 and count - 3. The
                    // tail checks run before the position == 10 test. With mUsers null the count
                    // is 20, so count - 10 is 10, and row 10 becomes a blank type-2 header instead
                    // of the type-3 shared-access header.
                    if (position == getCount() - 3 || position == getCount() - 5 || position == 2 || position == 8 || position == getCount() - 10) {
                        result = 2;
                    } else if (position == 10) {
                        result = 3;
                    } else if (position == getCount() - 1) {
                        result = 4;
                    } else {
                        // Rows 0, 3 and 4 (subscription, currency, language) get type 1 and every
                        // other row gets type 0; getView draws both with RowViewHolder.
                        result = position == 0 || position == 3 || position == 4 ? 1 : 0;
                    }
                } else {
                    result = -1;
                }
                return result;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View result;
                // Types 2 to 4 share HeaderViewHolder; the label is chosen by position below.
                if (getItemViewType(position) > 1) {
                    HeaderViewHolder holder = ViewHolder.getViewHolder(HeaderViewHolder.class, convertView, parent);
                    if (position == getCount() - 1) {
                        // The footer row uses its left padding on all four sides and centers the
                        // version text.
                        holder.getView().setPadding(holder.getView().getPaddingLeft(), holder.getView().getPaddingLeft(),
                                holder.getView().getPaddingLeft(), holder.getView().getPaddingLeft());
                        holder.textLabel.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                        holder.textLabel.setText(ZenUtils.getString(R.string.settings_version, "4.8.3b1.398"));
                    } else if (mUsers != null && position == 10) {
                        holder.textLabel.setText(R.string.settings_sharedAccess);
                    } else {
                        // A recycled header is cleared so it does not keep shared-access or
                        // version text.
                        holder.textLabel.setText(null);
                    }
                    result = holder.getView();
                } else {
                    RowViewHolder holder = ViewHolder.getViewHolder(RowViewHolder.class, convertView, parent);
                    // Each row starts with the switch hidden and its listener removed. A recycled
                    // view may come from a switch row, and clearing the listener before setChecked
                    // below stops the old listener from firing when the new row's state is
                    // applied.
                    holder.checkBox.setVisibility(View.GONE);
                    holder.checkBox.setOnCheckedChangeListener(null);
                    // A top separator appears only on a row directly below a header-type row; row
                    // 0 never gets one.
                    if (position != 0 && getItemViewType(position - 1) > 1) {
                        holder.separatorTop.setVisibility(View.VISIBLE);
                    } else {
                        holder.separatorTop.setVisibility(View.GONE);
                    }
                    if (position == getCount() - 2) {
                        holder.textLabel.setText(R.string.settings_exit);
                        holder.detailTextLabel.setText(null);
                        result = holder.getView();
                    } else if (position == getCount() - 4) {
                        holder.textLabel.setText(R.string.export_in_csv);
                        holder.detailTextLabel.setText(null);
                        result = holder.getView();
                    } else if (position == getCount() - 6 - 1) {
                        holder.detailTextLabel.setText(null);
                        holder.textLabel.setText(R.string.settings_facebookGroup);
                        result = holder.getView();
                    } else if (position == getCount() - 7 - 1) {
                        holder.detailTextLabel.setText(null);
                        holder.textLabel.setText(R.string.settings_vkGroup);
                        result = holder.getView();
                    } else if (position == getCount() - 8 - 1) {
                        holder.detailTextLabel.setText(null);
                        holder.textLabel.setText(R.string.settings_botTelegram);
                        result = holder.getView();
                    } else if (position == getCount() - 6) {
                        holder.detailTextLabel.setText(null);
                        holder.textLabel.setText(R.string.settings_store);
                        result = holder.getView();
                    } else if (position == 0) {
                        holder.textLabel.setText(R.string.settings_subscription);
                        // mPaidTill is in Unix seconds: it is compared with
                        // ZenDate.getUnixTimestamp() and multiplied by 1000 for Date and format.
                        if (mPaidTill == null || mPaidTill <= ZenDate.getUnixTimestamp()) {
                            holder.detailTextLabel.setText(getResources().getText(R.string.settings_subscriptionPay));
                        } else {
                            long days = ZenDate.getIntervalInDays(new Date(), new Date(mPaidTill * 1000));
                            // Example: a paid-till 30 days ahead gives days = 30, so the till
                            // label plus the formatted date is shown. At 1095 days or more the
                            // forever string is shown instead.
                            holder.detailTextLabel.setText(days < 1095 ? getResources().getText(R.string.settings_subscriptionTill) + " " + ZenDate.format("_dd_._MM_._yyyy_" , mPaidTill * 1000) : getResources().getString(R.string.main_menu_subscription_forever));
                        }
                        result = holder.getView();
                    } else if (position == 1) {
                        holder.textLabel.setText(R.string.settings_buyGift);
                        holder.detailTextLabel.setText(null);
                        result = holder.getView();
                    } else {
                        // The remaining rows are indexed from row 3: i = 0 currency, 1 language, 2
                        // SMS switch, 3 PIN switch, 4 long-click mode switch, 6 notifications, and
                        // 8 onward users then Add user. i = 5 and i = 7 are the headers at rows 8
                        // and 10, so they never reach this branch.
                        int i = position - 3;
                        if (i == 0 || i == 1) {
                            if (i == 0) {
                                holder.textLabel.setText(R.string.settings_currency);
                                holder.detailTextLabel.setText(SessionCache.getInstrument(SessionCache.getUser().currency).getTitle());
                            } else {
                                holder.textLabel.setText(R.string.settings_language);
                                holder.detailTextLabel.setText(getDisplayLanguage(mLocaleId));
                            }
                        } else {
                            holder.detailTextLabel.setText(null);
                            if (i == 2) {
                                holder.checkBox.setVisibility(View.VISIBLE);
                                // The switch mirrors SMSService. Turning it on also requests
                                // permission with code 30; turning it off only disables the
                                // service.
                                holder.checkBox.setChecked(SMSService.isEnabled());
                                holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                    @Override
                                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                        SMSService.setEnabled(isChecked);
                                        if (isChecked) {
                                            getLastActivity().checkPermission(30, null);
                                        }
                                    }
                                });
                                holder.textLabel.setText(R.string.settings_recognizeSms);
                            } else if (i == 3) {
                                holder.checkBox.setVisibility(View.VISIBLE);
                                // Shown as on only when a PIN is stored and PIN use is enabled.
                                holder.checkBox.setChecked(DalreTra.getPin().length() > 0 && DalreTra.isPinUsed());
                                holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                    @Override
                                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                        setPinEnabled(isChecked);
                                    }
                                });
                                holder.textLabel.setText(R.string.settings_usePinCode);
                            } else if(i == 4) {
                                holder.checkBox.setVisibility(View.VISIBLE);
                                holder.checkBox.setChecked(DalreTra.getPreferences().getBoolean("FAB_MODE_LONG_CLICK", false));
                                // Stored directly in preferences under FAB_MODE_LONG_CLICK, with a
                                // default of false.
                                holder.checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> DalreTra.getPreferences().edit().putBoolean("FAB_MODE_LONG_CLICK", isChecked).commit());
                                holder.textLabel.setText(R.string.fab_mode_long_click);
                            } else if (i == 6) {
                                holder.textLabel.setText(R.string.settings_notifications);
                            } else {
                                // Reached only when mUsers is non-null, because with a null list
                                // these positions belong to the tail. i - 8 indexes mUsers, and i
                                // = size + 8 is the trailing Add user row.
                                if (i == mUsers.size() + 8) {
                                    holder.textLabel.setText(R.string.settings_addUser);
                                } else {
                                    holder.textLabel.setText(mUsers.get(i - 8).login);
                                }
                            }
                        }
                        result = holder.getView();
                    }
                }
                return result;
            }
        };
        // Click actions mirror the position layout in getView. The type check ignores taps on
        // disabled header positions.
        mListClickListener = (parent, view, position, id) -> {
            if (mListAdapter.getItemViewType(position) <= 1) {
                if (position == mListAdapter.getCount() - 2) {
                    // Local changes are checked on an io thread. A failure maps to false, so the
                    // plain exit confirmation is shown instead of the unsaved-data warning.
                    hasNotSynchronizedData()
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .onErrorReturn(err -> false)
                            .subscribe(hasNotSyncData -> ZenUtils.confirm(R.string.settings_exit, hasNotSyncData ? R.string.settings_confirmExitWithoutSaving : R.string.settings_confirmExit, new ConfirmListener() {
                                @Override
                                public void onYes() {
                                    // After logout, EnterActivity starts with CLEAR_TOP and
                                    // NEW_TASK and the current activity finishes.
                                    DalreTra.logout();
                                    Intent intent = new Intent(getLastActivity(), EnterActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                    getLastActivity().startActivity(intent);
                                    getLastActivity().finish();
                                }

                                @Override
                                public void onNo() {
                                }
                            }));
                } else if (position == mListAdapter.getCount() - 4) {
                    // The export dialog opens only once the permission request with code 33 calls
                    // back.
                    getLastActivity().checkPermission(33, new Callback() {
                        @Override
                        public void onCompleted(Object... arguments) {
                            showExportDialog();
                        }
                    });
                } else if (position == mListAdapter.getCount() - 6 - 1) {
                    // The app link is tried first; any exception from startActivity falls back to
                    // the web page.
                    try {
                        getLastActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/100000000000001")));
                    } catch (Exception e) {
                        getLastActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.facebook.com/example.page")));
                    }
                } else if (position == mListAdapter.getCount() - 7 - 1) {
                    try {
                        getLastActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("vkontakte://profile/-10000001")));
                    } catch (Exception e) {
                        getLastActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://vk.com/example_page")));
                    }
                } else if (position == mListAdapter.getCount() - 8 - 1) {
                    // A bot code is fetched from the API and passed as the start parameter. A
                    // request error shows the server-error alert instead.
                    DalreTraAPI.botCode()
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(code -> {
                                try {
                                    Intent intent = new Intent();
                                    intent.setAction(Intent.ACTION_VIEW);
                                    intent.setData(Uri.parse("https://telegram.me/examplebot?start=" + code));
                                    // Restricting the intent to the Telegram package throws
                                    // ActivityNotFoundException when that app is missing. The
                                    // catch then reopens the same link without a package.
                                    intent.setPackage("org.telegram.messenger");
                                    getLastActivity().startActivity(intent);
                                } catch (ActivityNotFoundException e) {
                                    getLastActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://telegram.me/examplebot?start=" + code)));
                                }
                            }, error -> ZenUtils.alert(null, getString(R.string.addUser_serverError)));
                } else if (position == mListAdapter.getCount() - 6) {
                    try {
                        // The market link is tried first; if no activity handles it, the web store
                        // page opens.
                        getLastActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.app")));
                    } catch (ActivityNotFoundException e) {
                        getLastActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example.app")));
                    }
                } else if (position == 0) {
                    SubscriptionFragment fragment = new SubscriptionFragment();
                    // On purchase, the new paid-till replaces mPaidTill, the list redraws row 0
                    // and the session user is saved.
                    fragment.showInFragment(this, true, true, new SubscriptionFragment.OnSubscriptionPurchaseListener() {
                        @Override
                        public void onSubscriptionPurchaseNeed(boolean isRestore) {
                        }

                        @Override
                        public void onSubscriptionPurchaseComplete(Long paidTill) {
                            mPaidTill = paidTill;
                            mListAdapter.notifyDataSetChanged();
                            SessionCache.getUser().save();
                        }
                    });
                } else if (position == 1) {
                    showBuyGiftDialog();
                } else {
                    int i = position - 3;
                    if (i == 0) {
                        ZenUtils.popup(view, mCurrencyPopup);
                    } else if (i == 1) {
                        ZenUtils.popup(view, mLanguagePopup);
                    } else if (i == 2) {
                        // Tapping the SMS row flips the same state as its switch.
                        // notifyDataSetChanged then redraws the switch, because the state changed
                        // outside it.
                        boolean smsEnabled = !SMSService.isEnabled();
                        SMSService.setEnabled(smsEnabled);
                        if (smsEnabled) {
                            getLastActivity().checkPermission(30, null);
                        }
                        mListAdapter.notifyDataSetChanged();
                    } else if (i == 3) {
                        // Enables the PIN when none is stored or PIN use is off, otherwise
                        // disables it; this is the inverse of the switch's checked rule.
                        setPinEnabled(DalreTra.getPin().length() <= 0 || !DalreTra.isPinUsed());
                    } else if (i == 6) {
                        startActivity(new Intent(getContext(), NotificationSettingsActivity.class));
                    } else {
                        // i - 8 indexes the sorted mUsers. Tapping a user asks whether to remove
                        // that user.
                        if (i == mUsers.size() + 8) {
                            showAddUserDialog();
                        } else {
                            final User user = mUsers.get(i - 8);
                            ZenUtils.confirm(R.string.settings_removeUserTitle, R.string.settings_removeUserMessage, new ConfirmListener() {
                                @Override
                                public void onYes() {
                                    // On success a sync starts, the user leaves the session map
                                    // and the list is rebuilt. On error the list is only rebuilt.
                                    user.delete(new Callback() {
                                        @Override
                                        public void onCompleted(Object... arguments) {
                                            DalreTraAPI.sync(null);
                                            SessionCache.getUserMap().remove(user.lid);
                                            reloadUsers();
                                        }

                                        @Override
                                        public void onError(Throwable error) {
                                            reloadUsers();
                                        }
                                    });
                                }

                                @Override
                                public void onNo() {
                                }
                            });
                        }
                    }
                }
            }
        };
        // A long click acts only on the export row, where it sends the JSON diff after the same
        // permission request 33. It returns true for every position, so each long press is
        // consumed.
        mListLongClickListener = (parent, view, position, id) -> {
            if (position == mListAdapter.getCount() - 4) {
                getLastActivity().checkPermission(33, new Callback() {
                    @Override
                    public void onCompleted(Object... arguments) {
                        sendJsonDiff();
                    }
                });
            }
            return true;
        };
    }

    /**
     * Emits one Boolean: true when any synced table has a row whose changed value is newer than
     * the last client timestamp. Each table is probed with LIMIT 1 and the loop stops at the first
     * hit, so an empty entity map yields false. The previous cursor is closed before each new
     * query and the last one in finally. Errors are reported, then passed to onError.
     */
    private Observable<Boolean> hasNotSynchronizedData() {
        return Observable.create(emitter -> {
            long timestamp = OAuthUtils.getLastClientTimestamp();
            boolean result = false;
            final Map<String, String> entityNames = DiffTask.getEntityNames();
            Cursor cursor = null;
            try {
                for(String tableName : entityNames.values()) {
                    if (cursor != null) {
                        cursor.close();
                    }
                    // Table names come from the entity map's values and are formatted into the
                    // SQL; only the timestamp is bound as a parameter.
                    String sql = String.format("SELECT changed FROM `%s` WHERE changed > ? LIMIT 1", tableName);
                    cursor = DatabaseManager.getDatabase().rawQuery(sql, new String[]{String.valueOf(timestamp)});
                    if (cursor.moveToFirst()) {
                        result = true;
                        break;
                    }
                }
                emitter.onNext(result);
            } catch(Exception e) {
                DalreTra.reportError(e);
                emitter.onError(e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        });
    }

    /**
     * Builds the diff file through the API on an io thread, then on the main thread offers it
     * through an email chooser.
     */
    private void sendJsonDiff() {
        ZenUtils.toast(ZenUtils.getString(R.string.export_in_csv_started),0);
        DalreTraAPI.diff(null)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(file -> {
                    Intent emailIntent = new Intent(Intent.ACTION_SEND);
                    emailIntent.setType("vnd.android.cursor.dir/email");
                    emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@mail.example"});
                    User user = SessionCache.getUser();
                    // The subject combines the version name, login and lid; both user parts are
                    // empty when there is no session user.
                    emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "SyncLog [a" + DalreTra.getVersionName() + "." + ((user != null) ? user.login : "") + "." + ((user != null) ? user.lid : "") + "] ");
                    emailIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getSharedFileUri(file));
                    // The read grant lets the receiving app open the shared content URI.
                    emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    try {
                        Intent intent = Intent.createChooser(emailIntent, ZenUtils.getString(R.string.zenPlugin_reportError));
                        // NEW_TASK lets the chooser start from the current context even when that
                        // context is not an activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        ZenUtils.getCurrentContext().startActivity(intent);
                    } catch (ActivityNotFoundException ex) {
                        // If no app can handle the chooser intent, a warning is shown instead.
                        ZenUtils.warning(R.string.error_noApps);
                    }
                }, error -> {
                });
    }

    /**
     * Opens the CSV export dialog through a resume listener instead of directly, so it is shown
     * from the fragment's resume path after the permission flow returns.
     */
    private void showExportDialog() {
        addOnResumeListener(() -> {
            ExportInCsvDialogFragment dialogFragment = new ExportInCsvDialogFragment();
            dialogFragment.setShowsDialog(true);
            dialogFragment.setCancelable(true);
            dialogFragment.show(getLastActivity().getSupportFragmentManager(), null);
        });
    }

    /**
     * Fetches an authorization code and opens the gifts page with it. An API error shows the
     * server-error alert.
     */
    public void showBuyGiftDialog() {
        DalreTraAPI.authorizationCode()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(code -> getLastActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://gifts.example/gifts/?code=" + code))),
                        error -> ZenUtils.alert(null, getString(R.string.addUser_serverError)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Each new view gets the listeners built in onCreate; the adapter is attached later, in
        // onStart.
        View view = inflater.inflate(R.layout.list_fragment, container, false);
        mList = (ListView) view.findViewById(R.id.list_view);
        mList.setOnItemClickListener(mListClickListener);
        mList.setOnItemLongClickListener(mListLongClickListener);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches the click listener and drops the list reference, so onStart will find a new
        // ListView without an adapter.
        mList.setOnItemClickListener(null);
        mList = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Users are reloaded before the adapter is attached, so the first layout already has the
        // right row count. The adapter is set only on a list that has none, so a repeated start
        // does not reset it.
        reloadUsers();
        if (mList.getAdapter() == null) {
            mList.setAdapter(mListAdapter);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate.
        DalreTra.getEventBus().unregister(this);
    }

    @Override
    public String getScreenName() {
        // A fixed Russian name, independent of the locale chosen in the language popup.
        return "Настройки";
    }

    /**
     * Opens AddUserFragment. When it reports a registered user, that user is stored in the session
     * map under its lid before the list is rebuilt; a null first argument only triggers the
     * rebuild.
     */
    public void showAddUserDialog() {
        AddUserFragment addUserFragment = new AddUserFragment();
        addUserFragment.setOnUserRegisteredCallback(new Callback() {
            @Override
            public void onCompleted(Object... arguments) {
                User user = (User) arguments[0];
                if (user != null) {
                    SessionCache.getUserMap().put(user.lid, user);
                }
                reloadUsers();
            }
        });
        addUserFragment.showInFragment(this, 1, true);
    }

    /**
     * Only a user with no parent gets the shared-access section. The list holds every other user
     * in the session map, excluding the current user both by identity and by lid, sorted by login
     * ignoring case. Otherwise mUsers becomes null and getCount drops to 20. Example: logins bob
     * and Alice sort as Alice, bob.
     */
    private void reloadUsers() {
        ArrayList<User> users = null;
        if (SessionCache.getUser().parent == null) {
            users = new ArrayList<>();
            for (User user : SessionCache.getUserMap().values()) {
                if (user != SessionCache.getUser() && !user.lid.equals(SessionCache.getUser().lid)) {
                    users.add(user);
                }
            }
            Collections.sort(users, new Comparator<User>() {
                @Override
                public int compare(User user, User other) {
                    return user.login.compareToIgnoreCase(other.login);
                }
            });
        }
        mUsers = users;
        if (mListAdapter != null) {
            mListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Enabling and disabling both clear the stored PIN. Enabling then calls showPin on the host,
     * which must be a MainActivity.
     */
    private void setPinEnabled(boolean enabled) {
        DalreTra.setPinUsed(enabled);
        DalreTra.setPin(null);
        if (enabled) {
            MainActivity mainActivity = (MainActivity) getLastActivity();
            mainActivity.showPin();
        }
    }

    /**
     * Saves the chosen currency on the session user, starts a sync, redraws the currency row and
     * closes the popup.
     */
    private void setCurrency(Long currencyId) {
        SessionCache.getUser().setCurrency(currencyId);
        DalreTraAPI.sync(null);
        mListAdapter.notifyDataSetChanged();
        if (mCurrencyPopup != null) {
            mCurrencyPopup.dismiss();
        }
    }

    /**
     * Maps a locale id to its localized language name. Any id other than ru_RU and uk_UA, such as
     * en_US, gets the English label.
     */
    private String getDisplayLanguage(String localeId) {
        String result;
        switch (localeId) {
            case "ru_RU":
                result = getString(R.string.language_ru);
                break;
            case "uk_UA":
                result = getString(R.string.language_uk);
                break;
            default:
                result = getString(R.string.language_en);
                break;
        }
        return result;
    }

    /**
     * Holder for header rows, the shared-access label and the version footer; it binds only the
     * label from settings_list_header.
     */
    public static class HeaderViewHolder extends ViewHolder {
        public TextView textLabel;

        @Override
        protected int getLayout() {
            return R.layout.settings_list_header;
        }

        @Override
        protected void fillFields() {
            textLabel = (TextView) view.findViewById(R.id.text_label);
        }
    }

    /**
     * Holder for clickable rows: it binds the label, detail text, switch and two separators from
     * settings_list_item, and getView resets the switch on every bind.
     */
    public static class RowViewHolder extends ViewHolder {
        public TextView textLabel;
        public TextView detailTextLabel;
        public CompoundButton checkBox;
        public View separatorTop;
        public View separatorBottom;

        @Override
        protected void fillFields() {
            textLabel = (TextView) view.findViewById(R.id.text_label);
            detailTextLabel = (TextView) view.findViewById(R.id.detail_text_label);
            checkBox = (CompoundButton) view.findViewById(R.id.switcher);
            separatorTop = view.findViewById(R.id.separator1);
            separatorBottom = view.findViewById(R.id.separator2);
        }

        @Override
        protected int getLayout() {
            return R.layout.settings_list_item;
        }
    }
}
