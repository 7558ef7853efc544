/*
 * Callback that receives the new checked state when something toggles.
 */
package ru.dalretra.android.widget;

public interface OnToggleListener {
	abstract public void onToggled(boolean isChecked);
}
