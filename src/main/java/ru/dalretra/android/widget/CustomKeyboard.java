/*
 * Shows an in-app keypad that turns each key tap into a key-down event dispatched to the hosting
 * Activity, and paints icons over a few keys. loadLayout builds the layout once, giving the period
 * key the locale's decimal separator when that differs from '.'. The key with code -100 is
 * dispatched like any other; then, unless disableAutoHide was called, it clears the focused view
 * and hides the keypad. onDraw reads getKeyboard() without a null check, so a layout must be set
 * before the view draws.
 */
package ru.dalretra.android.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.util.AttributeSet;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import java.util.Arrays;
import java.util.HashMap;

import ru.dalretra.android.R;
import ru.dalretra.android.support.ZenUtils;

public class CustomKeyboard extends KeyboardView {
    /**
     * Maps a key code to the icon drawn over any key whose first code matches; filled in the
     * constructor and read only by onDraw.
     */
    private final HashMap keyBitmaps = new HashMap<>();
    /**
     * Whether the -100 key hides the keypad; disableAutoHide clears it and nothing in this class
     * sets it back.
     */
    private Boolean autoHide = true;

    public CustomKeyboard(Context context, AttributeSet attr) {
        super(context, attr);
        setPreviewEnabled(false);
        setOnKeyboardActionListener(new OnKeyboardActionListener() {
            @Override
            public void onPress(int primaryCode) {
            }

            @Override
            public void onRelease(int primaryCode) {
            }

            @Override
            public void onKey(int primaryCode, int[] keyCodes) {
                long now = System.currentTimeMillis();
                Context ctx = getContext();
                // Key taps are ignored outside an Activity context, since the event goes out
                // through Activity.dispatchKeyEvent.
                if (!(ctx instanceof Activity)) return;
                Activity activity = (Activity) ctx;
                // Only ACTION_DOWN is sent, with repeat count, meta state, device id and scan code
                // all zero; the flags mark it as soft-keyboard input that keeps touch mode.
                KeyEvent keyEvent = new KeyEvent(now, now, KeyEvent.ACTION_DOWN, primaryCode, 0, 0, 0, 0,
                        KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
                activity.dispatchKeyEvent(keyEvent);
                if (primaryCode == -100 && CustomKeyboard.this.autoHide) {
                    View view = activity.getCurrentFocus();
                    if (view != null) {
                        view.clearFocus();
                    }
                    setVisibility(GONE);
                }
            }

            @Override
            public void onText(CharSequence text) {
            }

            @Override
            public void swipeLeft() {
            }

            @Override
            public void swipeRight() {
            }

            @Override
            public void swipeDown() {

            }

            @Override
            public void swipeUp() {

            }
        });

        // Decoded once per instance; these codes pair with the plus, minus, divide, multiply and
        // expand icons.
        keyBitmaps.put(81, BitmapFactory.decodeResource(getResources(), R.drawable.plus_math));
        keyBitmaps.put(69, BitmapFactory.decodeResource(getResources(), R.drawable.minus_math));
        keyBitmaps.put(76, BitmapFactory.decodeResource(getResources(), R.drawable.divide_math));
        keyBitmaps.put(17, BitmapFactory.decodeResource(getResources(), R.drawable.multiply_math));
        keyBitmaps.put(-100, BitmapFactory.decodeResource(getResources(), R.drawable.expand));
    }

    /**
     * Finds, in the virtual keyboard's character map, the key code of the first event that types
     * c, then gives every key holding code 56 that key code and c as its label; if the map yields
     * no events, the layout stays as it is.
     */
    private void mapCharToKey(Keyboard keyboard, char c) {
        KeyEvent[] keyEvents = KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents(Character.toChars(c));
        if (keyEvents.length > 0) {
            int keyCode = keyEvents[0].getKeyCode();
            for (Keyboard.Key key : keyboard.getKeys()) {
                int k = Arrays.binarySearch(key.codes, 56);// period key
                if (k >= 0) {
                    key.codes[k] = keyCode;
                    key.label = Character.toString(c);
                }
            }
        }
    }

    public void disableAutoHide() {
        autoHide = false;
    }

    public void loadLayout() {
        // Only the first call builds the layout; later calls keep it, so a separator change made
        // afterwards is not picked up.
        if (getKeyboard() == null) {
            Keyboard keyboard = new Keyboard(getContext(), R.xml.custom_keyboard_layout);
            char decimalSeparator = ZenUtils.decimalSeparator;
            if (decimalSeparator != '.') {
                mapCharToKey(keyboard, decimalSeparator);
            }
            setKeyboard(keyboard);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Keyboard.Key key : getKeyboard().getKeys()) {
            if (keyBitmaps.containsKey(key.codes[0])) {
                // Iconed keys get a gray background and then the icon centred on the key: a
                // 100-pixel-wide key with a 40-pixel bitmap puts the bitmap 30 pixels right of
                // key.x.
                Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.color_gray);
                if(drawable != null){
                    drawable.setBounds(key.x, key.y, key.x + key.width, key.y + key.height);
                    drawable.draw(canvas);
                }

                Bitmap bitmap = (Bitmap) keyBitmaps.get(key.codes[0]);
                if (bitmap != null) {
                    canvas.drawBitmap(bitmap, (key.width - bitmap.getWidth()) / 2 + key.x, (key.height - bitmap.getHeight()) / 2 + key.y, null);
                }
            }
            // Drawn last, so the pressed highlight covers any icon.
            if (key.pressed) {
                Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.keyboard_key_highlight);
                if(drawable != null){
                    drawable.setBounds(key.x, key.y, key.x + key.width, key.y + key.height);
                    drawable.draw(canvas);
                }
            }
        }
    }
}
