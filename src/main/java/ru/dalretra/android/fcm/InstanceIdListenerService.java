/*
 * Fetches the current Firebase instance ID token whenever Firebase reports a refresh, and passes
 * it to DalreTra.saveRegistrationId.
 */
package ru.dalretra.android.fcm;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import ru.dalretra.android.DalreTra;

public class InstanceIdListenerService extends FirebaseInstanceIdService {
	@Override
	public void onTokenRefresh() {
		final String refreshedToken = FirebaseInstanceId.getInstance().getToken();
		DalreTra.saveRegistrationId(refreshedToken);
	}
}
