/*
 * Shows a popup form that registers a child user from a login and a password typed twice. The
 * three inputs share one focus listener: it records the field that gains focus and copies a
 * field's text into mLogin, mPassword or mPasswordRetry when it loses focus. The done button runs
 * register, whose validate first flushes the field still in focus and then checks the values. A
 * valid form is sent through DalreTraAPI.registerChild on an IO thread, with the result handled on
 * the main thread. Success passes the new User to the callback and closes the popup; failure
 * restores the button and shows an alert.
 */
package ru.dalretra.android.fragments;

import android.os.Bundle;
import androidx.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pnikosis.materialishprogress.ProgressWheel;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import ru.dalretra.android.R;
import ru.dalretra.android.controlaouth.DalreTraAPI;
import ru.dalretra.android.support.Callback;
import ru.dalretra.android.support.ZenUtils;
import ru.dalretra.android.tableobjects.User;
import ru.dalretra.android.widget.EditText;

public class AddUserFragment extends PopupFragment {
    /**
     * Last field to gain focus; its text is copied only when it loses focus, so validate reads it
     * explicitly.
     */
    private EditText mFocusedInput;
    private ProgressWheel mSpinner;
    private View mDoneButton;

    private String mLogin;
    private String mPassword;
    private String mPasswordRetry;

    /**
     * Optional; gets the created User before the popup closes.
     */
    private Callback mCallback;

    public void setOnUserRegisteredCallback(Callback callback) {
      mCallback = callback;
    }

    @Override
    public String getScreenName() {
      return "Добавление пользователя";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        PopupViewGroup viewGroup = (PopupViewGroup) super.onCreateView(inflater, container, savedInstanceState);
        View headerView = inflater.inflate(R.layout.add_user_list_header, viewGroup, false);

        headerView.findViewById(R.id.close_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes the popup without registering anyone.
                hide(1);
            }
        });

        View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                EditText textField = (EditText) view;
                if (hasFocus)
                    mFocusedInput = textField;
                else
                    fillFromInput(textField);
            }
        };

        View list = inflater.inflate(R.layout.add_user_fragment, viewGroup, false);
        list.findViewById(R.id.login_input).setOnFocusChangeListener(focusChangeListener);
        list.findViewById(R.id.password_input).setOnFocusChangeListener(focusChangeListener);
        list.findViewById(R.id.password_retry_input).setOnFocusChangeListener(focusChangeListener);

        viewGroup.contentView = list;
        viewGroup.headerView = headerView;
        viewGroup.addView(headerView);
        // The form fills the popup's width and takes only the height it needs.
        viewGroup.addView(list, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        mSpinner = (ProgressWheel) headerView.findViewById(R.id.spinner);
        mDoneButton = headerView.findViewById(R.id.done_button);

        mDoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                register();
            }
        });

        return viewGroup;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Views are released here; the error handler checks mSpinner for null because a request
        // may finish after this.
        mDoneButton.setOnClickListener(null);

        mSpinner = null;
        mDoneButton = null;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Hides the soft keyboard when the fragment stops.
        ZenUtils.hideSoftKeyboard(getView());
    }

    /**
     * A null field, as before any input has had focus, is ignored. The login is trimmed and
     * written back to the field; any id other than the login and password inputs is treated as the
     * repeat field.
     */
    private void fillFromInput(EditText textField) {
        if (textField != null) {
            int id = textField.getId();
            String input = textField.getText() == null ? null : textField.getText().toString();

            if (id == R.id.login_input) {
                if (input != null) {
                    input = input.trim();
                    textField.setText(input);
                }
                mLogin = input;
            } else if (id == R.id.password_input) {
                mPassword = input;
            } else {
                mPasswordRetry = input;
            }
        }
    }

    /**
     * Validates form.
     *
     * @return Message to show or null for success
     */
    private String validate() {
        // Needed because tapping done does not always take focus away from the field being typed
        // in, whose text would otherwise be missed.
        fillFromInput(mFocusedInput);

        if (mLogin == null || mLogin.length() == 0)
            return getLastActivity().getResources().getString(R.string.addUser_enterLogin);

        // Passwords need at least six characters: "abcde" is rejected, "abcdef" passes this check.
        if (mPassword == null || mPassword.length() < 6)
            return getLastActivity().getResources().getString(R.string.addUser_enterPassword);

        if (mPasswordRetry == null || !mPasswordRetry.equals(mPassword))
            return getLastActivity().getResources().getString(R.string.addUser_notEqualPasswords);

        return null;
    }

    private void handleError(String error) {
        ZenUtils.alert(null, error);
    }

    private void register() {
        String error = validate();

        if (error == null) {
            // Stops any earlier spin before starting a new one.
            mSpinner.stopSpinning();
            mSpinner.spin();
            mSpinner.setVisibility(View.VISIBLE);
            // The done button is hidden and disabled so a second request cannot start while one is
            // running.
            mDoneButton.setVisibility(View.INVISIBLE);
            mDoneButton.setEnabled(false);

            DalreTraAPI.registerChild(mLogin, mPassword, null)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe((User user) -> {
                      // The callback runs before hide, while the fragment is still attached.
                      if (mCallback != null)
                        mCallback.onCompleted(user);
                      hide(1);
                    }, (Throwable err) -> {
                      // The popup may be closed while the request runs; its views are gone then.
                      if (mSpinner == null)
                        return;
                      Throwable cause = ZenUtils.getCause(err);

                      mSpinner.stopSpinning();
                      mSpinner.setVisibility(View.GONE);
                      mDoneButton.setVisibility(View.VISIBLE);
                      mDoneButton.setEnabled(true);

                      // An AuthorizationException cause is shown as an existing-user message;
                      // every other cause gets the server error text.
                      if (cause instanceof DalreTraAPI.AuthorizationException)
                        handleError(getLastActivity().getResources().getString(R.string.addUser_userExists));
                      else
                        handleError(getLastActivity().getResources().getString(R.string.addUser_serverError));
                    });
        } else {
            handleError(error);
        }
    }
}
