package com.google.firebase.dynamiclinks;

import android.net.Uri;

/** Stand-in (see FirebaseDynamicLinks): the link handed out as the short one. */
public interface ShortDynamicLink {
    Uri getShortLink();

    @interface Suffix {
        int UNGUESSABLE = 1;
        int SHORT = 2;
    }
}
