// Stand-in for the Helpshift SDK (support chat and FAQ, an outside service that can't run here; the served
// 4.9.1 is built on the pre-androidx support library and refuses the app's placeholder key). Installing,
// device tokens and logins are taken and nothing is sent anywhere; the screens are in support.Support.
package com.helpshift;

import android.app.Application;
import android.content.Context;

import com.helpshift.exceptions.InstallException;

import java.util.Map;

public class Core {
    public static void init(All provider) {
    }

    public static void install(Application application, String apiKey, String domain, String appId,
                               Map<String, Object> config) throws InstallException {
    }

    public static void registerDeviceToken(Context context, String token) {
    }

    public static void login(String identifier, String name, String email) {
    }
}
