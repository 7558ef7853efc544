/*
 * Runs a four-digit PIN keypad with two modes, chosen by whether a PIN is stored. Without a stored
 * PIN, the first entry is held in pinConfirmInput and must be repeated before it is saved. With
 * one, each entry is checked against it, and wrong tries count down a limit kept in preferences,
 * logging the user out at zero. Each fourth digit triggers verifyPinEntry after a short delay, and
 * errors shake the dots and then reset the entry. Success by PIN or biometric prompt goes through
 * finishAuthentication.
 */
package app.screens;

import android.Manifest;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.Toast;

import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;

import java.util.concurrent.Executor;

import analytics.AnalyticsOnboardingInteractor;

import ru.dalretra.android.R;
import ru.dalretra.android.DalreTra;
import ru.dalretra.android.fragments.BaseZenFragment;
import ru.dalretra.android.presentation.view.auth.SignInActivity;
import ru.dalretra.android.support.Lifecycle2;
import ru.dalretra.android.support.ZenUtils;
import ru.dalretra.android.widget.TableLayout;
import ru.dalretra.android.widget.TextView;

public class PinCodeFragment extends BaseZenFragment implements View.OnClickListener {

	/**
	 * Read as an AnalyticsOnboardingInteractor when the screen starts and when a new PIN is saved;
	 * it is assigned from PinCodeFragmentBinder, which is why it is not private.
	 */
	dagger.Lazy sessionProvider;

	private TextView titleLabel;
	private View fingerprintButton;
	private View backspaceButton;
	private View pinHolderView;
	private View pinDot1;
	private View pinDot2;
	private View pinDot3;
	private View pinDot4;
	private TextView resetPinView;
	/**
	 * Digits typed so far, never longer than four, because onClick ignores keys once it holds
	 * four.
	 */
	private String pinInput = "";
	/**
	 * Create mode only: empty during the first entry, then holds that entry while the user repeats
	 * it.
	 */
	private String pinConfirmInput = "";
	/**
	 * Replaced in onStart by the stored count, which defaults to 5.
	 */
	private int attemptsLeft = 5;
	/**
	 * True only when the last startBiometricPrompt call showed a prompt; it gates the fingerprint
	 * button.
	 */
	private boolean fingerprintEnabled = false;

	/**
	 * Clearing both strings also restarts create mode from the first entry.
	 */
	private void resetPinEntry() {
		this.pinConfirmInput = "";
		this.pinInput = "";
		updatePinDots();
		updateLabelVisibility();
	}

	/**
	 * Only the dialog's stop callback acts, by logging out; start does nothing.
	 */
	private void confirmPinReset() {
		ZenUtils.showYesNoDialogDefaultContext(getString(R.string.pin_reset_alert_title),
				getString(R.string.pin_reset_alert_text),
                new Lifecycle2() {
					@Override
					public void start() {

					}

					@Override
					public void stop() {
						logoutToSignIn();
					}
                });
	}

	private int getPinTitleRes() {
		return hasPinSet() ? R.string.pinCode_enter : R.string.pinCode_create;
	}

	private boolean hasPinSet() {
		return !TextUtils.isEmpty(DalreTra.getPin());
	}

	private void onFingerprintClicked(View btn) {
		setupFingerprint();
	}

	private void onResetPinClicked(View btn) {
		confirmPinReset();
	}

	/**
	 * Runs 100 ms after the fourth digit. Example with a stored PIN and 5 attempts: wrong entries
	 * leave 4, 3, 2 and 1, each with a warning toast, and the fifth reaches 0 and logs out.
	 */
	private void verifyPinEntry() {
		if (hasPinSet()) {
			if (DalreTra.getPin().equals(pinInput)) {
				this.finishAuthentication();
				return;
			} else {
				this.attemptsLeft--;
				// commit writes synchronously, so the lowered count is stored even if the app
				// closes right away.
				DalreTra.getPreferences().edit().putInt("pinAttemptsLeft", this.attemptsLeft).commit();
				if (this.attemptsLeft < 1) {
					logoutToSignIn();
				} else {
					ZenUtils.showWarningToast(requireActivity().getResources().getQuantityString(R.plurals.pinCode_wrong, this.attemptsLeft, this.attemptsLeft));
					shakePinHolder();
				}
			}
		} else {
			if (pinConfirmInput.length() == 0) {
				// First pass: keep the entry and clear the input so the dots empty for the repeat.
				this.pinConfirmInput = this.pinInput;
				this.pinInput = "";
				setLabelText(R.string.pinCode_repeat);
			} else {
				if (pinConfirmInput.equals(this.pinInput)) {
					DalreTra.setPinUsed(true);
					// The PIN is stored only after two matching entries.
					DalreTra.setPin(this.pinInput);
					((AnalyticsOnboardingInteractor) this.sessionProvider.get()).onPinCreated();
					this.finishAuthentication();
					return;
				} else {
					ZenUtils.showToast(R.string.pinCode_notEqual);
					setLabelText(R.string.pinCode_create);
					// A mismatch discards both entries and returns to the first step.
					this.pinInput = "";
					this.pinConfirmInput = "";
					shakePinHolder();
				}
			}
		}
		// After a wrong stored-PIN entry, pinInput still holds four digits, so the dots stay
		// filled and onClick ignores keys until the shake ends in resetPinEntry.
		updatePinDots();
		updateLabelVisibility();
	}

	private void logoutToSignIn() {
		DalreTra.logout();
		// Sign-in opens and this activity finishes, so back navigation does not return to the PIN
		// screen.
		Intent intent = new Intent(requireActivity(), SignInActivity.class);
		requireActivity().startActivity(intent);
		requireActivity().finish();
	}

	private void setLabelText(int resId) {
		titleLabel.setText(resId);
	}

	private void shakePinHolder() {
		// An array so the anonymous listener can increment the count.
		final int[] counter = {0};
		// Sequence: start (0 to 20, 30 ms), then left, right, left, right (60 ms each) chosen by
		// counter parity, then end (20 to 0, 30 ms), about 300 ms in all; the end animation clears
		// the entry.
		final Animation shakeStart = new TranslateAnimation(0.0F,  (20.0F), 0.0F, 0.0F);
		final Animation shakeLeft = new TranslateAnimation((20.0F), (-20.0F), 0.0F, 0.0F);
		final Animation shakeRight = new TranslateAnimation((-20.0F),  (20.0F), 0.0F, 0.0F);
		final Animation shakeEnd = new TranslateAnimation((20.0F), 0.0F, 0.0F, 0.0F);

		Animation.AnimationListener listener = new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (pinHolderView == null) {
					return;
				}
				counter[0] = counter[0] + 1;
				if (counter[0] < 5) {
					if (counter[0] % 2 == 0) {
						pinHolderView.startAnimation(shakeRight);
					} else {
						pinHolderView.startAnimation(shakeLeft);
					}
				} else {
					pinHolderView.startAnimation(shakeEnd);
				}
			}
		};

		shakeStart.setDuration(30);
		shakeStart.setAnimationListener(listener);
		shakeLeft.setDuration(60);
		shakeLeft.setAnimationListener(listener);
		shakeRight.setDuration(60);
		shakeRight.setAnimationListener(listener);
		shakeEnd.setDuration(30);
		shakeEnd.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				resetPinEntry();
			}
		});
		this.pinHolderView.startAnimation(shakeStart);
	}

	/**
	 * Backspace shows only while digits are typed; the fingerprint button shows only on empty
	 * input, and only when a prompt was started.
	 */
	private void updateLabelVisibility() {
		if (TextUtils.isEmpty(this.pinInput)) {
			backspaceButton.setVisibility(View.GONE);
			fingerprintButton
					.setVisibility(this.fingerprintEnabled ? View.VISIBLE : View.GONE);
		} else {
			fingerprintButton.setVisibility(View.GONE);
			backspaceButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Dot n is filled once n digits are typed; for example, "12" fills the first two.
	 */
	private void updatePinDots() {
		setPinDotState(pinDot1, pinInput.length() > 0);
		setPinDotState(pinDot2, pinInput.length() > 1);
		setPinDotState(pinDot3, pinInput.length() > 2);
		setPinDotState(pinDot4, pinInput.length() > 3);
	}

	private void setPinDotState(View dot, boolean filled) {
		dot.setBackgroundResource(filled ? R.drawable.pin_entered : R.drawable.pin_empty);
	}

	private void refreshPinUi() {
		if (hasPinSet()) {
			resetPinView.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE rather than GONE keeps the reset link's space in create mode.
			resetPinView.setVisibility(View.INVISIBLE);
		}
		setLabelText(getPinTitleRes());
	}

	private void finishAuthentication() {
		// Removing the counter makes the next session start again from 5.
		DalreTra.getPreferences().edit().remove("pinAttemptsLeft").commit();
		dispatchResult();
	}

	/**
	 * Returns true only when a prompt was shown. That needs the user to have opted in, the
	 * permission granted (0), canAuthenticate reporting success (0) and a secure keyguard.
	 */
	private boolean startBiometricPrompt(final Context context, BiometricPrompt.AuthenticationCallback callback) {
		if (!DalreTra.isFingerprintUsed()) {
			return false;
		}

		if (ContextCompat.checkSelfPermission(context,
				Manifest.permission.USE_FINGERPRINT) != 0) {
			return false;
		}

		BiometricManager biometricManager = BiometricManager.from(context);

		if (biometricManager.canAuthenticate() != 0) {
			return false;
		}
		KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
		if (keyguardManager != null && keyguardManager.isKeyguardSecure()) {
			BiometricPrompt.PromptInfo info = new BiometricPrompt.PromptInfo.Builder()
					.setTitle(getString(R.string.fingerprintScanner_title))
					.setSubtitle(getString(R.string.fingerprintScanner_subtitle))
					.setConfirmationRequired(false)
					.setNegativeButtonText(getString(R.string.cancel))
					.build();
			// The prompt's callbacks are delivered on the main thread.
			Executor executor = ContextCompat.getMainExecutor(context);
			BiometricPrompt prompt = new BiometricPrompt(this, executor, callback);
			prompt.authenticate(info);
			return true;
		}
		return false;
	}

	private void setupFingerprint() {
		// No prompt below API 23 or in create mode, and fingerprintEnabled then keeps its previous
		// value.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			return;
		}

		if (!hasPinSet()) {
			return;
		}
		BiometricPrompt.AuthenticationCallback callback = new BiometricPrompt.AuthenticationCallback() {
			@Override
			public void onAuthenticationError(int errorCode, CharSequence errString) {
				super.onAuthenticationError(errorCode, errString);

				// negative button and user cancellation are not reported
				if (errorCode != 13 && errorCode != 10) {
					ZenUtils.showPlainToast(errString, Toast.LENGTH_SHORT);
				}
			}

			@Override
			public void onAuthenticationSucceeded(final BiometricPrompt.AuthenticationResult result) {
				super.onAuthenticationSucceeded(result);
				finishAuthentication();
			}
		};
		// The result decides, through updateLabelVisibility, whether the fingerprint button shows.
		this.fingerprintEnabled = this.startBiometricPrompt(requireActivity(), callback);
		updateLabelVisibility();
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(0, R.style.BlueTheme);
		// Injection runs here, before onStart and verifyPinEntry read sessionProvider.
		DalreTra.getAppComponent().injectPinCodeFragment(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.pin_fragment, container, false);
		return v;
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public boolean hasMainNavigation() {
		return true;
	}

	@Override
	public void onClick(View v) {
		if (getView() == null) {
			return;
		}
		// a complete PIN is already waiting to be checked
		if (this.pinInput.length() >= 4) {
			return;
		}
		// Each key's tag carries its meaning: "bsp" removes the last digit, and any other tag is
		// appended as typed.
		String key = (String) v.getTag();
		if (key.equals("bsp")) {
			// Backspace on empty input does nothing.
			if (this.pinInput.length() > 0) {
				this.pinInput = this.pinInput.substring(0, this.pinInput.length() - 1);
			}
		} else {
			// allow input only < 4 digits
			if (this.pinInput.length() < 4) {
				this.pinInput = this.pinInput + key;
			}
		}
		updatePinDots();
		updateLabelVisibility();
		// The delay lets the fourth dot draw before the check; until the check clears the input,
		// further keys are ignored.
		if (this.pinInput.length() == 4) {
			getView().postDelayed(new Runnable() {
				@Override
				public void run() {
					verifyPinEntry();
				}
			}, 100);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		((AnalyticsOnboardingInteractor) this.sessionProvider.get()).onPinScreenShown();
		// The attempts left are kept until the PIN is entered, so the limit of five holds across
		// leaving the app and coming back.
		this.attemptsLeft = DalreTra.getPreferences().getInt("pinAttemptsLeft", 5);
		// Each start clears the entry, sets the title for the current mode and offers the
		// biometric prompt again.
		resetPinEntry();
		refreshPinUi();
		setupFingerprint();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		this.titleLabel = (TextView) view.findViewById(R.id.text_label);
		this.fingerprintButton = view.findViewById(R.id.fingerprint);
		this.backspaceButton = view.findViewById(R.id.backspace);
		this.fingerprintButton.setOnClickListener((v) -> onFingerprintClicked(v));

		TableLayout numpad = (TableLayout) view.findViewById(R.id.numpad);
		for (int i = 0 ; i < numpad.getChildCount() ; i ++) {
			View child = numpad.getChildAt(i);
			// Only tagged children act as keys; a child that is not a Button, or a font that fails
			// to load, is skipped silently.
			if (child.getTag() != null) {
				child.setOnClickListener(this);
				try {
					Button btn = (Button) child;
					Typeface typeface = ZenUtils.loadTypeface("roboto_regular");
					btn.setTypeface(typeface);
				} catch (Exception e) {
				}
			}
		}

		// Backspace shares onClick and is told apart by its tag.
		view.findViewById(R.id.backspace).setOnClickListener(this);

		this.pinHolderView = view.findViewById(R.id.pinholder);
		this.pinDot1 = view.findViewById(R.id.pin1);
		this.pinDot2 = view.findViewById(R.id.pin2);
		this.pinDot3 = view.findViewById(R.id.pin3);
		this.pinDot4 = view.findViewById(R.id.pin4);

		this.resetPinView = (TextView) view.findViewById(R.id.reset_pin);
		this.resetPinView.setText(requireContext().getString(R.string.pinCode_clear));
		this.resetPinView.setOnClickListener((v) -> onResetPinClicked(v));

		// Draws the title and reset link as soon as the views exist; onStart does it again.
		refreshPinUi();

	}

}
