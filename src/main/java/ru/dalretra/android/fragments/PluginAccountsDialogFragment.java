/*
 * Asks what to do with an account: create it as a new account through the edit screen, link it to
 * an existing account, or skip it, and reports the choice through OnDialogResponseListener.
 * setAccount and setListener are called before the view is built, because onCreateView reads the
 * account for its header and the add button edits it. Linking offers only accounts of other types
 * than cash, debt and emoney, in a separate picker dialog. The listener is cleared after the first
 * response, so at most one callback fires.
 */
package ru.dalretra.android.fragments;

import android.os.Bundle;
import androidx.appcompat.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.UUID;

import ru.dalretra.android.R;
import ru.dalretra.android.activities.EditActivity;
import ru.dalretra.android.holders.PopupListItemViewHolder;
import app.viewholder.BaseViewHolder2;
import ru.dalretra.android.support.SessionCache;
import ru.dalretra.android.support.ZenUtils;
import ru.dalretra.android.tableobjects.Account;
import ru.dalretra.android.widget.TextView;

public class PluginAccountsDialogFragment extends ZenFragment {
    /**
     * Set to null after any response, so a second tap cannot report a second result.
     */
    private OnDialogResponseListener mListener;
    /**
     * A copy made by setAccount; when null, the header text is left as laid out.
     */
    private Account mAccount;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.plugin_add_account_popup, container, false);

        TextView infoText = (TextView) layout.findViewById(R.id.information);
        TextView addButton = (TextView) layout.findViewById(R.id.add_new);
        TextView linkButton = (TextView) layout.findViewById(R.id.link_to);
        TextView skipButton = (TextView) layout.findViewById(R.id.skip);

        addButton.setOnClickListener(v -> {
            // A fresh random id and the pending-insert mark make the copy a new record before the
            // edit screen opens.
            mAccount.id = UUID.randomUUID().toString();
            mAccount.markPendingInsert();

            AccountEditFragment.AccountFragmentArgs event = new AccountEditFragment.AccountFragmentArgs();
            event.skipBalanceUpdate = true;
            event.objectTable = mAccount;
            // The edit screen returns the account through the callback, and the listener decides
            // what to do with it.
            event.callback = new EditFragment.EditFragmentCallback() {
                @Override
                public void onSaved(Object object) {
                    // The result is held until this fragment starts again after the edit activity
                    // returns; dismissAllowingStateLoss avoids requiring a state save, and any
                    // exception is printed.
                    addOnStartListener(() -> {
                        if (mListener != null) {
                            mListener.onAddAccount((Account) object);
                            mListener = null;
                        }
                        try {
                            dismissAllowingStateLoss();
                        } catch (Exception e) {e.printStackTrace();}
                    });
                }

                @Override
                public void onDeleted(Object object) {

                }
            };

            // Opens the edit screen with request code 7500 through the last activity.
            getLastActivity().startActivityForResult(EditActivity.createIntentForEvent(getLastActivity(), event), 7500);
        });

        final ArrayList<Account> linkAccounts = new ArrayList<>();

        // Cash, debt and emoney accounts are left out of linking, and the link button is hidden
        // when no account remains.
        for (Account account : SessionCache.getAccounts().values()) {
            if (!account.isOfType("cash")
                && !account.isOfType("debt")
                && !account.isOfType("emoney")) {

                linkAccounts.add(account);
            }
        }

        linkButton.setVisibility(
                linkAccounts.size() > 0
                ? View.VISIBLE
                : View.GONE);

        linkButton.setOnClickListener(v -> {
            final AlertDialog dialog = new AlertDialog.Builder(getContext()).create();

            View layout1 = ZenUtils.inflateLayout(R.layout.popup, null);
            TextView label = (TextView) layout1.findViewById(R.id.title_label);
            label.setText(R.string.smsParsing_selectAccount);
            ListView list1 = (ListView) layout1.findViewById(R.id.list_view);

            BaseAdapter adapter = new BaseAdapter() {
                @Override
                public int getCount() {
                    return linkAccounts.size();
                }
                @Override
                public Object getItem(int position) {return null;}
                @Override
                public long getItemId(int position) {return 0;}

                @Override
                public View getView(int position, View view, ViewGroup parent) {
                    // Reuses the row holder of a recycled view, or builds one, and shows the
                    // account title.
                    PopupListItemViewHolder holder = (PopupListItemViewHolder) BaseViewHolder2.getOrCreateHolder(PopupListItemViewHolder.class, view, parent);
                    holder.labelView.setText(linkAccounts.get(position).title);
                    return holder.view;
                }
            };

            list1.setAdapter(adapter);
            // Choosing an account closes the picker, reports the account and closes this fragment.
            list1.setOnItemClickListener((parent1, view1, position, id1) -> {
                Account acc = linkAccounts.get(position);
                dialog.dismiss();
                if (mListener != null) {
                    mListener.onLinkAccount(acc);
                    mListener = null;
                }
                dismissAllowingStateLoss();
            });

            dialog.setView(layout1);
            dialog.setCancelable(true);
            dialog.show();
        });

        skipButton.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onSkipAccount();
                mListener = null;
            }
            // Skip closes with dismiss(), which unlike the other paths does not allow state loss.
            dismiss();
        });

        if (mAccount != null) {
            String currency = "";
            // The currency symbol gets a leading space and stays empty when the instrument is
            // missing or unknown to the cache.
            if (mAccount.instrument != null && SessionCache.getInstrument(mAccount.instrument) != null) {
                currency = " " + SessionCache.getInstrument(mAccount.instrument).getSymbol();
            }

            // The header is filled with the title, the sync ids, the formatted balance and the
            // currency suffix.
            infoText.setText(getContext().getString(R.string.addAccountPopup_linkOrCreateHeader,
                    mAccount.title,
                    mAccount.syncIds.toString(),
                    ZenUtils.getFormattedSum(mAccount.balance, null, true),
                    currency));
        }
        return layout;
    }

    public void setListener(OnDialogResponseListener listener) {
        mListener = listener;
    }
    /**
     * Works on a copy, so the add flow's new id does not change the caller's account. Fields that
     * copyFrom may not carry are copied explicitly.
     */
    public void setAccount(Account account) {
        mAccount = new Account();
        mAccount.copyFrom(account);
        mAccount.id = account.id;
        mAccount.stamp = account.stamp;
        mAccount.balance = account.balance;
        mAccount.startBalance = account.startBalance;
    }

    /**
     * Exactly one of these is called per dialog, whichever the user picks first.
     */
    public interface OnDialogResponseListener {
        void onAddAccount(Account account);
        void onLinkAccount(Account account);
        void onSkipAccount();
    }
}
