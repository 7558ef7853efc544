/*
 * Stores a choice between two modes, ALWAYS and NEVER, as an int preference under SHOW_MODE_KEY;
 * the choice is edited through a radio group and read back through getMode.
 */
package ru.dalretra.android.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import ru.dalretra.android.R;
import ru.dalretra.android.DalreTra;

public class ShortReportSettingsFragment extends ZenFragment {

    public final static String SHOW_MODE_KEY = "Report_settings_new_mode";
    public static final int ALWAYS = 0;
    public static final int NEVER = 1;

    public static int getMode() {
        int mode = DalreTra.getPreferences().getInt(SHOW_MODE_KEY, ALWAYS);
        // Any stored value other than ALWAYS or NEVER, such as 5, is read as ALWAYS, so callers
        // only ever see the two constants.
        return (mode == ALWAYS || mode == NEVER) ? mode : ALWAYS;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.short_report_settings_fragment, container, false);
        final RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.radio_group);
        radioGroup.check(getMode() == NEVER ? R.id.radio_never : R.id.radio_always);
        view.findViewById(R.id.done_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any checked id other than radio_never, including no selection at all, is saved
                // as ALWAYS.
                int mode = radioGroup.getCheckedRadioButtonId() == R.id.radio_never ? NEVER : ALWAYS;
                // commit writes synchronously, so the value is stored before back() leaves the
                // screen.
                DalreTra.getPreferences().edit().putInt(SHOW_MODE_KEY, mode).commit();
                back();
            }
        });
        return view;
    }

}
