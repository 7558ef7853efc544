/*
 * Drives a combined sign-in and registration screen. setupLayout wires the views and listeners,
 * onLayoutReady picks the mode from the launching intent, and the sign-in button validates the
 * cached field values before handing them to DalreTraAPI with a SignInCallback. saveField copies
 * field text into login, password and email when an input loses focus, and again just before
 * validation. The callback's tasks reach back into the package-private button, progress and link
 * views to update them.
 */
package ru.dalretra.android.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;

import com.pnikosis.materialishprogress.ProgressWheel;

import ru.dalretra.android.R;
import ru.dalretra.android.DalreTra;
import ru.dalretra.android.controlaouth.DalreTraAPI;
import ru.dalretra.android.domain.auth.AuthListener;
import ru.dalretra.android.support.SupportHelper;
import ru.dalretra.android.support.ToastHelper;
import ru.dalretra.android.widget.EditText;
import ru.dalretra.android.widget.ImageView;
import ru.dalretra.android.widget.TextView;

public class SignInActivity extends EnterActivity implements AuthListener {

    /**
     * Mode values also arrive as the intent extra read in onLayoutReady. Any value other than
     * MODE_REGISTER is treated as login by setMode, validateInput and the click handler.
     */
    private static final int MODE_LOGIN = 0;
    private static final int MODE_REGISTER = 1;

    /**
     * Created once in setupLayout and reused for every submission from this screen.
     */
    private DalreTraAPI.AuthCallback signInCallback;
    private int mode = MODE_LOGIN;

    /**
     * Last input that gained focus, or null until one does. validateInput saves it because the
     * listener captures its text only when focus is lost.
     */
    private EditText focusedInput;

    private EditText passwordInput;
    private EditText emailInput;
    private TextView signInViewTitle, emailRecomendation;
    /**
     * Package-private, like progressWheel, progressLine and signInButton below, so the callback
     * tasks in this package can update and re-enable them.
     */
    TextView singIn_alsoSignUpAccount;
    private TextView signInRestoreAccount;

    @Override
    public String getScreenTitle() {
        return null;
    }

    ProgressWheel progressWheel;
    View progressLine;
    Button signInButton;

    @Override
    protected void setupLayout() {
        setContentView(R.layout.signin_activity);

        findViewById(R.id.chat_label).setOnClickListener(this::openChat);

        // Shared by the three inputs. Gaining focus records the field, and losing it copies the
        // text into the matching cached value.
        View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The cast holds because the listener is attached only to the three inputs
                // registered below.
                EditText field = (EditText) v;
                if (hasFocus) {
                    focusedInput = field;
                } else {
                    saveField(field);
                }

            }
        };

        findViewById(R.id.login_input).setOnFocusChangeListener(focusChangeListener);
        findViewById(R.id.password_input).setOnFocusChangeListener(focusChangeListener);
        findViewById(R.id.email_input).setOnFocusChangeListener(focusChangeListener);

        findViewById(R.id.back_button).setOnClickListener(this::closeScreen);

        passwordInput = (EditText) findViewById(R.id.password_input);

        findViewById(R.id.show_password_button).setOnClickListener(new View.OnClickListener() {
            // Starts false. Each tap flips it and swaps the transformation method and the icon
            // together.
            private boolean passwordVisible;

            @Override
            public void onClick(View v) {
                ImageView passwordButton = (ImageView) v;
                if (!passwordVisible) {
                    // A null transformation method shows the password as plain text.
                    passwordInput.setTransformationMethod(null);
                    passwordVisible = true;
                    passwordButton.setImageResource(R.drawable.password_show);
                } else {
                    passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    passwordVisible = false;
                    passwordButton.setImageResource(R.drawable.password_hide);
                }
            }
        });

        emailInput = (EditText) findViewById(R.id.email_input);
        emailRecomendation = (TextView) findViewById(R.id.email_recommendation_label);

        signInViewTitle = (TextView) findViewById(R.id.title_label);

        singIn_alsoSignUpAccount = (TextView) findViewById(R.id.signin_question_button);
        signInRestoreAccount = (TextView) findViewById(R.id.signin_question_label);

        signInCallback = new SignInCallback(this);

        progressLine = findViewById(R.id.sigin_progress_line);


        progressWheel = findViewById(R.id.sigin_progress_bar);
        // The wheel stays hidden until a submission starts; ResetButtonTask and ShowErrorTask hide
        // it again with the same pair of calls.
        progressWheel.g();
        progressWheel.setVisibility(View.GONE);

        signInButton = (Button) findViewById(R.id.signin_button);
        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores taps while a request is running. inProgress is set only after validation
                // passes, so an invalid form can be corrected and resubmitted at once.
                if (inProgress)
                    return;

                String error = validateInput();
                if (error != null) {
                    showError(error);
                    return;
                }

                inProgress = true;

                // Both controls stay disabled for the request, and ShowErrorTask re-enables them
                // when the callback reports completion.
                signInButton.setEnabled(false);
                singIn_alsoSignUpAccount.setEnabled(false);

                progressWheel.setVisibility(View.VISIBLE);
                progressWheel.f();

                // DalreTra is prepared before either API call is made.
                DalreTra.prepareForAuth();

                if (mode == MODE_REGISTER) {
                    // Registration also sends the email, which may be null or empty because
                    // validateInput accepts both.
                    DalreTraAPI.register(login, password, email, signInCallback);
                } else {
                    DalreTraAPI.signIn(login, password, signInCallback);
                }
                // Reported after the request is issued; the second argument is always false here.
                onAuthStarted(mode == MODE_REGISTER, false);
            }
        });
    }



    @Override
    protected void onScreenVisibilityChanged(boolean visible) {
        super.onScreenVisibilityChanged(visible);

        // Reopens the keyboard on the field that last had focus when the screen becomes visible
        // again.
        if (visible && focusedInput != null) {
            ToastHelper.showKeyboard(focusedInput);
        }
    }

    @Override
    protected void onLayoutReady() {
        super.onLayoutReady();

        // setMode touches views assigned in setupLayout. A missing extra falls back to MODE_LOGIN.
        setMode(getIntent().getIntExtra("ru.dalretra.android.SignInActivity.TYPE_KEY", MODE_LOGIN));
    }

    private void setMode(int mode) {
        // Rewrites the title, button and link texts for the chosen mode and logs an event. Each
        // mode's link switches to the other mode by calling setMode again.
        this.mode = mode;

        if (mode == MODE_REGISTER) {
            // Регистрация
            emailInput.setVisibility(View.VISIBLE);
            emailRecomendation.setVisibility(View.VISIBLE);

            signInViewTitle.setText(R.string.enter_registerTitle);
            signInButton.setText(R.string.enter_register);
            // In register mode this label only gets its text set, without the click handler that
            // login mode attaches; choosing login mode sets the handler again.
            signInRestoreAccount.setText(R.string.enter_haveAccount);
            googleButton.setText(R.string.enter_googleRegister);
            TextView.setLinkText(singIn_alsoSignUpAccount, getString(R.string.enter_signIn), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setMode(MODE_LOGIN);
                }
            });

            DalreTra.logEvent("Регистрация");
        } else {
            // Логин
            emailInput.setVisibility(View.GONE);
            emailRecomendation.setVisibility(View.GONE);

            signInViewTitle.setText(R.string.enter_signInTitle);
            signInButton.setText(R.string.enter_signIn);
            // The restore dialog is reachable only while in login mode.
            TextView.setLinkText(signInRestoreAccount, getString(R.string.enter_restoreAlertRestore), v -> showRestoreDialog(v));
            googleButton.setText(R.string.enter_googleSignIn);
            TextView.setLinkText(singIn_alsoSignUpAccount, getString(R.string.enter_register), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setMode(MODE_REGISTER);
                }
            });
            DalreTra.logEvent("Вход");
        }
    }

    private void showRestoreDialog(View v) {
        androidx.appcompat.app.AlertDialog.Builder restoreDialog = new androidx.appcompat.app.AlertDialog.Builder(this);
        restoreDialog.s(ToastHelper.getString(R.string.enter_restoreAlertTitle));
        restoreDialog.i(ToastHelper.getString(R.string.enter_restoreAlertMessage));
        // Every handler passed to the builder ends by dismissing the dialog.
        restoreDialog.q(ToastHelper.getString(R.string.enter_restoreAlertRestore), (dialog, which) -> openPasswordRestore(dialog, which));
        restoreDialog.k(ToastHelper.getString(R.string.enter_restoreAlertWriteSupport), (dialog, which) -> contactSupport(dialog, which));
        restoreDialog.l(ToastHelper.getString(R.string.cancel), (dialog, which) -> dialog.dismiss());
        restoreDialog.a().show();
    }

    private void openPasswordRestore(DialogInterface dialog, int which) {
        // Opens WebViewActivity on a fixed page with a localized title, then dismisses the dialog.
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("EXTRA_URL", "https://service.example/");
        intent.putExtra("EXTRA_TITLE", ToastHelper.getString(R.string.enter_passwordRestoring));
        startActivity(intent);
        dialog.dismiss();
    }

    private void contactSupport(DialogInterface dialog, int which) {
        // Uses the same support chat as the chat label in setupLayout.
        SupportHelper.openSupportChat(this);
        dialog.dismiss();
    }

    // Returns an error message for invalid input, or null when the input is valid
    private String validateInput() {
        // Captures the text of the still-focused field, which the focus listener has not saved
        // yet. Without this, the last edit made before tapping the button would be missed.
        saveField(focusedInput);

        // Checks stop at the first failure, so only one message is returned, in the order login,
        // password, email.
        if (login == null || login.length() == 0) {
            return getResources().getString(R.string.addUser_enterLogin);
        } else if (mode == MODE_REGISTER) {
            // Registration needs at least six characters, so "abc12" fails and "abc123" passes.
            // Login mode rejects only a null or empty password.
            if (password == null || password.length() < 6) {
                return getResources().getString(R.string.addUser_enterPassword);
            }
        } else if (password == null || password.isEmpty()) {
            return getResources().getString(R.string.enter_enterPassword);
        }
        // Email is checked only in register mode and is optional: an empty or null value passes,
        // and a non-empty one only needs to contain "@".
        if (mode == MODE_REGISTER && email != null && email.length() != 0 && !email.contains("@")) {
            return getResources().getString(R.string.addUser_invalidEmail);
        }

        return null;
    }

    private void closeScreen(View v) {
        finish();
    }

    private String login;
    private String password;
    private String email;

    /**
     * Does nothing for a null field, as when no input has had focus yet. Null text leaves the
     * cached value null.
     */
    private void saveField(EditText field) {
        if (field == null)
            return;
        int fieldID = field.getId();
        String value = null;
        if (field.getText() != null) {
            value = field.getText().toString();
        }
        // Routes by view id, so any id other than the login and password inputs is stored as
        // email.
        if (fieldID == R.id.login_input) {
            if (value != null) {
                // Only the login is trimmed, and the trimmed text is written back so the field
                // shows what will be sent: "  bob " becomes "bob". The password is kept exactly as
                // typed.
                value = value.trim();
                field.setText(value);
            }
            login = value;
        } else if (fieldID == R.id.password_input) {
            password = value;
        } else {
            email = value;
        }
    }

    private void openChat(View v) {
        SupportHelper.openSupportChat(this);
    }

}
