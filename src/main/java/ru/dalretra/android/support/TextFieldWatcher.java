/*
 * Watches an edit field. Before each change it records whether the field is clearable and either
 * empty or matching the text passed in. After the change, when enabled, it writes the new text
 * into the field with setText.
 */
package ru.dalretra.android.support;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public class TextFieldWatcher implements TextWatcher {
    protected EditText editText;
    protected Boolean clearable;
    protected Boolean wasEmpty = false;
    private boolean enabled;

    public TextFieldWatcher(EditText editText, Boolean clearable, boolean enabled) {
        this.editText = editText;
        this.clearable = clearable;
        this.enabled = enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void afterTextChanged(Editable s) {
    }

    public void beforeTextChanged(CharSequence s, int start,
                                  int count, int after) {
        String text = String.valueOf(s);
        wasEmpty = false;
        if (text.equals(String.valueOf(editText.getText())) && clearable)
            wasEmpty = true;
        if (editText.getText().length() == 0 && clearable)
            wasEmpty = true;
    }

    public void onTextChanged(CharSequence s, int start,
                              int before, int count) {
        // setText runs only for a clearable field and while enabled; setEnabled switches this at
        // runtime.
        if (wasEmpty && enabled) editText.setText(s);
    }
}
