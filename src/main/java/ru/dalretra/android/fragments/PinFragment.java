/*
 * A four-digit PIN screen that either checks a typed code against the stored PIN or, when none is
 * stored, takes a new PIN twice and saves it. Keypad clicks build mNumber, and at four digits a
 * delayed onPinEntered compares or records it, refreshing the circles and shaking the holder on a
 * mismatch. Success by matching PIN, by a confirmed new PIN, or by fingerprint reaches the host
 * activity through OnPinEnteredListener. Fingerprint listening starts in onResume and is cancelled
 * in onPause. Running out of wrong tries logs out and opens EnterActivity.
 */
package ru.dalretra.android.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.os.CancellationSignal;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import ru.dalretra.android.R;
import ru.dalretra.android.DalreTra;
import ru.dalretra.android.activities.EnterActivity;
import ru.dalretra.android.support.ZenUtils;
import ru.dalretra.android.widget.TableLayout;
import ru.dalretra.android.widget.TextView;

public class PinFragment extends ZenFragment implements View.OnClickListener {
    /**
     * Implemented by the host activity and called from finish() once the PIN matches, a new PIN is
     * confirmed or a fingerprint is accepted.
     */
    public interface OnPinEnteredListener {
        void onPinEntered(PinFragment sender);
    }

    private OnPinEnteredListener mListener;

    private View mCircle1;
    private View mCircle2;
    private View mCircle3;
    private View mCircle4;
    private View mPinHolder;
    private TextView mResetButton;
    private TextView mTitleLabel;

    /**
     * Digits typed so far, from 0 to 4 characters; each key's tag string is appended as it is.
     */
    private String mNumber = "";
    /**
     * First entry of a new PIN during creation; empty while that first entry is still awaited.
     */
    private String mSetPin = "";
    /**
     * Wrong tries left before resetPin() logs the user out. The count is kept across stops and
     * starts of the fragment.
     */
    public static final int PIN_ATTEMPT_COUNT = 5; private int mAttempt = PIN_ATTEMPT_COUNT;
    private ImageView mFingerprintImage;
    /**
     * Replaced in every onResume, because a cancelled signal stays cancelled and could not start a
     * new request.
     */
    private CancellationSignal mCancellationSignal;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host activity does not implement OnPinEnteredListener.
        mListener = (OnPinEnteredListener) activity;
    }

    @Override
    public void onResume() {
        super.onResume();
        mCancellationSignal = new CancellationSignal();
        requestFingerprintIfPossible();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pin_fragment, container, false);

        mTitleLabel = (TextView) view.findViewById(R.id.text_label);
        mFingerprintImage = (ImageView) view.findViewById(R.id.fingerprint);

        TableLayout numPad = (TableLayout) view.findViewById(R.id.numpad);
        // Only tagged children become keys, since onClick reads the tag as the typed value;
        // children that are not Buttons fail the cast and keep their font.
        for (int i=0; i<numPad.getChildCount(); i++) {
            View child = numPad.getChildAt(i);
            if (child.getTag() != null) {
                child.setOnClickListener(this);
                try {
                    Button b = (Button)child;
                    b.setTypeface(ZenUtils.getAssetTypeface("roboto_regular"));
                } catch (Exception ignored) {}
            }
        }

        view.findViewById(R.id.bspbtn).setOnClickListener(this);

        mPinHolder = view.findViewById(R.id.pinholder);

        mCircle1 = view.findViewById(R.id.pin1);
        mCircle2 = view.findViewById(R.id.pin2);
        mCircle3 = view.findViewById(R.id.pin3);
        mCircle4 = view.findViewById(R.id.pin4);

        mResetButton = (TextView) view.findViewById(R.id.reset_pin);
        // The reset link logs the user out through resetPin rather than only clearing the field.
        TextView.setClickableText(mResetButton, getResources().getString(R.string.pinCode_clear), v -> resetPin());

        updateTitle();

        return view;
    }

    private void requestFingerprintIfPossible() {
        // The fingerprint icon is hidden first and shown again only when fingerprint hardware is
        // detected.
        if (mFingerprintImage != null) mFingerprintImage.setVisibility(View.GONE);
        // FingerprintManager exists only from API 23 (M), so older devices get the keypad alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.USE_FINGERPRINT)
                    == PackageManager.PERMISSION_GRANTED) {
                FingerprintManager fm = (FingerprintManager) getActivity().getSystemService(Context.FINGERPRINT_SERVICE);
                if (fm.isHardwareDetected()) {
                    KeyguardManager km = (KeyguardManager) getActivity().getSystemService(Context.KEYGUARD_SERVICE);
                    // Authentication starts only with a secure lock screen and at least one
                    // enrolled fingerprint.
                    if (km.isKeyguardSecure() && fm.hasEnrolledFingerprints()) {
                        FingerprintManager.AuthenticationCallback callback = new FingerprintManager.AuthenticationCallback() {
                            @Override
                            public void onAuthenticationError(int errMsgId,
                                                              CharSequence errString) {

                            }

                            @Override
                            public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
                                // Hints go through the application context, and nothing is shown
                                // if that context is null.
                                Context c = DalreTra.getAppContext();
                                if (c != null) {
                                    Toast.makeText(c, helpString, Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void onAuthenticationSucceeded(
                                    FingerprintManager.AuthenticationResult result) {
                                // A recognised fingerprint ends the screen directly, without the
                                // PIN comparison or the try counter.
                                finish();
                            }

                            @Override
                            public void onAuthenticationFailed() {

                            }
                        };
                        // The call passes no crypto object. Cancelling mCancellationSignal in
                        // onPause stops this request.
                        fm.authenticate(null, (android.os.CancellationSignal) mCancellationSignal.getCancellationSignalObject(), 0, callback, null);
                    }
                    if (mFingerprintImage != null) mFingerprintImage.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels any fingerprint request still waiting, so it cannot call finish() while paused.
        if (mCancellationSignal != null) mCancellationSignal.cancel();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Each start wipes any partial input, including the first entry of a new PIN. The try
        // budget is kept.
        clear();
        // Resets the title from "repeat" back to enter or create and updates the reset link's
        // visibility.
        updateTitle();
    }

    @Override
    public boolean shouldDisableMenu() {
        return true;
    }

    private void setWindowTitle(int str_id) {
        mTitleLabel.setText(str_id);
    }

    private int getWindowTitle() {
        // A non-empty stored PIN means checking mode; an empty one means a new PIN is being
        // created.
        return DalreTra.getPin().length() > 0 ? R.string.pinCode_enter : R.string.pinCode_create;
    }

    private void finish() {
        if (mListener != null) mListener.onPinEntered(this);
    }

    /**
     * Fills one circle per digit typed, so "12" shows the first two filled and the last two empty.
     */
    private void updatePinView() {
        mCircle1.setBackgroundResource(R.drawable.circle_empty);
        mCircle2.setBackgroundResource(R.drawable.circle_empty);
        mCircle3.setBackgroundResource(R.drawable.circle_empty);
        mCircle4.setBackgroundResource(R.drawable.circle_empty);

        if (mNumber.length() > 0)
            mCircle1.setBackgroundResource(R.drawable.circle_red);
        if (mNumber.length() > 1)
            mCircle2.setBackgroundResource(R.drawable.circle_red);
        if (mNumber.length() > 2)
            mCircle3.setBackgroundResource(R.drawable.circle_red);
        if (mNumber.length() > 3)
            mCircle4.setBackgroundResource(R.drawable.circle_red);
    }

    /**
     * Runs 100 ms after the fourth digit. In checking mode a wrong code spends a try: with 5
     * tries, the first miss leaves 4 and shows the plural warning with 4, and the fifth miss
     * reaches 0 and calls resetPin. In creation mode the first entry is kept and the second must
     * equal it.
     */
    private void onPinEntered() {
        if (DalreTra.getPin().length() > 0) {
            if (DalreTra.getPin().equals(mNumber)) {
                finish();
            } else {
                mAttempt--;
                if (mAttempt < 1) {
                    resetPin();
                } else {
                    // Input is not cleared here; the shake's last step clears it, so all four
                    // circles stay filled while the holder shakes.
                    ZenUtils.warning(getLastActivity().getResources().getQuantityString(R.plurals.pinCode_wrong, mAttempt, mAttempt));
                    startWrongPinAnimation();
                }
            }
        } else {
            if (mSetPin.length() == 0) {
                // Moves the first entry aside and empties the input for the repeat entry.
                mSetPin = mNumber;
                mNumber = "";
                setWindowTitle(R.string.pinCode_repeat);
            } else {
                if (mSetPin.equals(mNumber)) {
                    DalreTra.setPinUsed(true);
                    DalreTra.setPin(mNumber);
                    finish();
                    // Returns before updatePinView, since the host takes over after finish().
                    return;
                } else {
                    // On a mismatch both entries are dropped and creation starts again from the
                    // first entry.
                    ZenUtils.message(R.string.pinCode_notEqual);
                    setWindowTitle(R.string.pinCode_create);
                    mNumber = "";
                    mSetPin = "";
                    startWrongPinAnimation();
                }
            }
        }

        updatePinView();
    }

    /**
     * Shakes the PIN holder sideways, then clears the input. anim1 goes 0→20 in 30 ms; the shared
     * listener counts ends in a one-element array, which the inner class can change: counts 1 and
     * 3 start anim2 (20→-20), counts 2 and 4 start anim3 (-20→20), and count 5 starts anim4
     * (20→0). The whole shake takes 30+4×60+30 = 300 ms.
     */
    private void startWrongPinAnimation() {
        final int[] a = {0};

        final Animation anim1 = new TranslateAnimation(0, 20, 0, 0);
        final Animation anim2 = new TranslateAnimation(20, -20, 0, 0);
        final Animation anim3 = new TranslateAnimation(-20, 20, 0, 0);
        final Animation anim4 = new TranslateAnimation(20, 0, 0, 0);

        Animation.AnimationListener l = new Animation.AnimationListener() {
            public void onAnimationEnd(Animation animation) {
                if (mPinHolder != null) {
                    a[0]++;
                    if (a[0] < 5) {
                        if (a[0] % 2 == 0) {
                            mPinHolder.startAnimation(anim3);
                        } else {
                            mPinHolder.startAnimation(anim2);
                        }
                    } else {
                        mPinHolder.startAnimation(anim4);
                    }
                }
            }

            public void onAnimationRepeat(Animation animation) {}
            public void onAnimationStart(Animation animation) {}
        };

        anim1.setDuration(30);
        anim1.setAnimationListener(l);

        anim2.setDuration(60);
        anim2.setAnimationListener(l);

        anim3.setDuration(60);
        anim3.setAnimationListener(l);

        anim4.setDuration(30);
        anim4.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // Clearing also empties mSetPin, so a failed creation restarts with an empty first
                // entry.
                PinFragment.this.clear();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationStart(Animation animation) {

            }
        });

        mPinHolder.startAnimation(anim1);
    }

    private void updateTitle() {
        if (DalreTra.getPin().length() > 0) {
            // The reset link shows only when a PIN exists; INVISIBLE keeps its space in the
            // layout.
            mResetButton.setVisibility(View.VISIBLE);
        } else {
            mResetButton.setVisibility(View.INVISIBLE);
        }

        setWindowTitle(getWindowTitle());
    }

    private void clear() {
        mNumber = "";
        mSetPin = "";
        updatePinView();
    }

    private void resetPin() {
        // Logs out, opens the entry screen and closes the current activity.
        DalreTra.logout();
        
        Intent i = new Intent(getLastActivity(), EnterActivity.class);
        getLastActivity().startActivity(i);
        getLastActivity().finish();
    }

    @Override
    public void onClick(View v) {
        // Keys are ignored once four digits are typed, until onPinEntered or clear empties
        // mNumber, and after the view is gone.
        if (getView() != null && mNumber.length() < 4) {
            String key = (String) v.getTag();

            if (key.equals("bsp")) {
                if (mNumber.length() > 0) {
                    mNumber = mNumber.substring(0, mNumber.length()-1);
                }
            } else {
                if (mNumber.length() < 4) {
                    mNumber = mNumber + key;
                }
            }

            updatePinView();
            if (mNumber.length() == 4) {
                // The 100 ms delay lets the fourth filled circle appear before the code is
                // checked.
                getView().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onPinEntered();
                    }
                }, 100);
            }
        }
    }
}
