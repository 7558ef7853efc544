/*
 * Shows a small dialog offering SMS import periods and an option to add accounts only. Choosing
 * one asks the activity for permission code 30 and dismisses the dialog. In the permission
 * callback it builds a presenter, a view adapter and an interactor, then starts parsing with the
 * chosen option index. Parsing progress is reported through the activity's snackbar, and
 * per-message dialogs are shown one at a time, each replacing the previous one. When a COMPANY_ID
 * argument is set, only SMS from that company's phone numbers are matched, against that company's
 * formats.
 */
package ru.dalretra.android.fragments;

import android.os.Bundle;
import androidx.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

import ru.dalretra.android.R;
import ru.dalretra.android.DalreTra;
import ru.dalretra.android.support.Callback;
import ru.dalretra.android.support.ZenUtils;
import ru.dalretra.android.tableobjects.ForeignFormat;
import ru.dalretra.android.tableobjects.ObjectTable;
import ru.dalretra.android.tableobjects.Phone;
import ru.dalretra.android.viper.domain.ParseSmsService;
import ru.dalretra.android.viper.domain.SendEmailService;
import ru.dalretra.android.viper.domain.repository.FormatRepository;
import ru.dalretra.android.viper.domain.support.ParseSmsServiceFactory;
import ru.dalretra.android.viper.modules.smslist.ParsingView;
import ru.dalretra.android.viper.modules.smslist.SmsListInteractor;
import ru.dalretra.android.viper.modules.smslist.SmsListPresenter;
import ru.dalretra.android.viper.modules.smslist.SmsListRouter;
import ru.dalretra.android.viper.modules.smslist.SmsListViewInput;
import ru.dalretra.android.widget.TextView;

public class WizardSmsFragment extends ZenFragment {

    private SmsListPresenter mSmsPresenter;
    private SmsListViewInput mSmsView;
    /**
     * Argument key for a long company id; when it is absent or -1, the shared format repository is
     * used.
     */
    public static final String COMPANY_ID = "COMPANY_ID";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.sms_dialog_popup, container, false);

        TextView periodWeek = (TextView) layout.findViewById(R.id.period_week);
        TextView periodMonth = (TextView) layout.findViewById(R.id.period_month);
        TextView periodAll = (TextView) layout.findViewById(R.id.period_all);
        TextView addAccountsOnly = (TextView) layout.findViewById(R.id.add_accounts_only);

        // The numbers are option indices passed unchanged to didClickDialogItem; they do not
        // follow button order, so the all-time option maps to 4 and accounts-only to 3.
        periodWeek.setOnClickListener(view -> parseSms(0));
        periodMonth.setOnClickListener(view -> parseSms(1));
        periodAll.setOnClickListener(view -> parseSms(4));
        addAccountsOnly.setOnClickListener(view -> parseSms(3));
        // Tapping the root layout outside the buttons closes the dialog.
        layout.setOnClickListener(view -> dismiss());

        getDialog().setCanceledOnTouchOutside(true);

        return layout;
    }

    private void parseSms(final int index) {
        // The dialog is dismissed right after the request without waiting, so startSmsParsing may
        // run after this fragment's dialog is gone; it reaches the screen only through
        // getCurrentActivity().
        getCurrentActivity().checkPermission(30, new Callback() {
            @Override
            public void onCompleted(Object... arguments) {
                startSmsParsing(index);
            }
        });
        dismiss();
    }

    private void startSmsParsing(final int index) {
        // Assigned before the view below is created, because the view's openDialog and skip path
        // call back into this field.
        mSmsPresenter = new SmsListPresenter() {
            @Override
            public void didParseSms(ParseSmsService.ParsingResult parsingResult) {
                // A null result counts as position 0 of 0, which fails the in-progress test and
                // shows the finished message.
                int position = parsingResult != null ? parsingResult.getPosition() : 0;
                int count = parsingResult != null ? parsingResult.getCount() : 0;

                // Example with count 5: position 0 shows the progress snackbar, positions 1 to 3
                // update its text passing 2 to 4 and 5, and position 4, the last message, shows
                // the finished message.
                if (position >= 0 && position < count - 1) {
                    if (position == 0) {
                        getCurrentActivity().showSnackbar(-2, ZenUtils.getString(R.string.sms_parser_import_in_progress), true, null, null);
                    } else {
                        getCurrentActivity().setSnackbarText(ZenUtils.getString(R.string.sms_parser_import_in_progress) + " " + ZenUtils.getString(R.string.sms_parsingProgress, position + 1, count));
                    }
                } else {
                    getCurrentActivity().showSnackbar(0, ZenUtils.getString(R.string.sms_parser_finished), true, null, null);
                }
            }
        };

        // Only openDialog and closeDialog act; the other callbacks have empty bodies, so those
        // presenter calls change nothing on screen.
        mSmsView = new SmsListViewInput() {
            private ParsingView mParsingView;

            @Override
            public void setData(List<ParseSmsService.ParsingResult> data) {
            }

            @Override
            public void setLoading(boolean loading) {
            }

            @Override
            public void setParseButtonText(String text) {
            }

            @Override
            public void setParseButtonClickable(boolean clickable) {
            }

            @Override
            public void openDialog(final boolean isSingleSms, final String title, final ParseSmsService.ParsingResult result, final List<ParsingView.AccountVO> availableAccounts) {
                if (getCurrentActivity() == null) {
                    // With no activity to show a dialog in, the current message is skipped so
                    // parsing can go on.
                    mSmsPresenter.skipAccount();
                } else {
                    // open dialog
                    // when previous dialog is closed
                    // see onStart of ParsingView
                    final Runnable f = () -> {
                        mParsingView = new ParsingView();
                        mParsingView.setOutput(mSmsPresenter);
                        mParsingView.setConfiguration(new ParsingView.Configuration(
                                title,
                                result.getSms(),
                                result.getStatus(),
                                availableAccounts,
                                isSingleSms));
                        mParsingView.setShowsDialog(true);
                        mParsingView.show(getCurrentActivity().getSupportFragmentManager(), null /* no tag */);
                    };
                    // close previous dialog
                    ParsingView pd = mParsingView;
                    // Cleared before the deferred work so that closeDialog, if called meanwhile,
                    // does not act on the dialog being replaced.
                    mParsingView = null;
                    if (pd != null) {
                        // The old dialog is dismissed from its start listener and the new one is
                        // shown right after, so the old one is closed only once it has started and
                        // the new one follows it.
                        pd.addOnStartListener(() -> {
                            pd.dismiss();
                            f.run();
                        });
                    } else {
                        f.run();
                    }
                }
            }

            @Override
            public void closeDialog() {
                // dismiss the dialog once it has started
                final ParsingView pd = mParsingView;
                if (pd != null) {
                    pd.addOnStartListener(() -> {
                        pd.dismiss();
                        // Clears the field only if openDialog has not already replaced it with a
                        // newer dialog.
                        if (mParsingView == pd) {
                            mParsingView = null;
                        }
                    });
                }
            }

            @Override
            public void requestReadSmsPermissions() {
            }

            @Override
            public void showCreatedMessage() {
            }

            @Override
            public void showList() {
            }

            @Override
            public void showInfo() {
            }

        };

        // getArguments() is null when the fragment was created without a bundle; both that case
        // and a missing key give -1.
        long companyId = getArguments() != null ? getArguments().getLong(COMPANY_ID, -1) : -1;
        FormatRepository formatRepository;
        if (companyId == -1) {
            formatRepository = DalreTra.getInstance().getComponent().formatRepository();
        } else {
            final long companyIdFinal = companyId;
            formatRepository = new FormatRepository() {
                private Set<String> mPhones;
                private List<ForeignFormat> mFormats;

                @Nullable
                @Override
                public List<ForeignFormat> getSortedFormats(@NonNull String sender, List<Long> users) {
                    // The company's phone numbers are loaded on the first call and lowercased, so
                    // the sender check below ignores case.
                    if (mPhones == null) {
                        mPhones = new HashSet<>();
                        List<Phone> phones = ObjectTable.search(Phone.class, "company = ?", new String[]{String.valueOf(companyIdFinal)});
                        for (Phone phone : phones)
                            mPhones.add(phone.number.toLowerCase());
                    }
                    if (!mPhones.contains(sender.toLowerCase())) {
                        // Returning null for a sender outside the company means no formats apply
                        // to that message.
                        return null;
                    }
                    // Formats are loaded once, and the same cached list is returned for every
                    // matching sender; the users argument is not used.
                    if (mFormats == null)
                        mFormats = ObjectTable.search(ForeignFormat.class, "company = ?", new String[]{String.valueOf(companyIdFinal)});
                    return mFormats;
                }
            };

        }

        SmsListInteractor interactor = new SmsListInteractor(
                mSmsPresenter,
                DalreTra.getInstance().getComponent().smsRepository(),
                new ParseSmsServiceFactory(formatRepository),
                new SendEmailService(),
                DalreTra.getInstance().getComponent().smsScheduler(),
                DalreTra.getInstance().getComponent().uiScheduler());

        // The presenter gets its router, interactor and view before onStart and the item click are
        // delivered to it.
        mSmsPresenter.setRouter(new SmsListRouter(getCurrentActivity()));
        mSmsPresenter.setInteractor(interactor);
        mSmsPresenter.setView(mSmsView);
        mSmsPresenter.onStart();
        mSmsPresenter.didClickDialogItem(index);
    }
}
