// Stand-in for the Helpshift SDK's support screen (see com.helpshift.support.Support): a plain, empty screen
// that the user leaves with Back.
package com.helpshift.support.activities;

import android.app.Activity;

public class ParentActivity extends Activity {
}
