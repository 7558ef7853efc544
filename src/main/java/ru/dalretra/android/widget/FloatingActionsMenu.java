package ru.dalretra.android.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import net.i2p.android.ext.floatingactionbutton.AddFloatingActionButton;

/**
 * The timeline's "+" menu: the library menu with its main button reachable as mainButton, an icon
 * that can be swapped while the menu is open, and the main button hidden while the list scrolls down.
 */
public class FloatingActionsMenu extends net.i2p.android.ext.floatingactionbutton.FloatingActionsMenu {
    public MainButton mainButton;

    public FloatingActionsMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mainButton = new MainButton((AddFloatingActionButton) findViewById(net.i2p.android.ext.floatingactionbutton.R.id.fab_expand_menu_button));
    }

    /** Opens or closes the menu at once. */
    public void toggleWithoutAnimation() {
        toggle();
        jumpDrawablesToCurrentState();
    }

    /**
     * The menu's main button. The library draws its plus as part of the background, so another icon
     * is shown as the button's image over it, and the plus icon clears that image.
     */
    public static class MainButton {
        private final AddFloatingActionButton button;

        MainButton(AddFloatingActionButton button) {
            this.button = button;
        }

        public void setTitle(String title) {
            button.setTitle(title);
        }

        public void setOnClickListener(View.OnClickListener listener) {
            button.setOnClickListener(listener);
        }

        public void setOnLongClickListener(View.OnLongClickListener listener) {
            button.setOnLongClickListener(listener);
        }

        public void setVisibility(int visibility) {
            button.setVisibility(visibility);
        }

        public void setIcon(int iconRes) {
            button.setImageResource(iconRes);
        }

        public void setIconDrawable(Drawable drawable) {
            button.setImageDrawable(drawable);
        }

        /** The plus icon: the background's own, so no image above it. */
        public Drawable getPlusIconDrawable() {
            return null;
        }

        /** Hides the button (the list scrolls down). */
        public void hide() {
            button.animate().scaleX(0f).scaleY(0f).setDuration(200).start();
        }

        /** Shows the button again (the list scrolls up). */
        public void show() {
            button.animate().scaleX(1f).scaleY(1f).setDuration(200).start();
        }
    }
}
