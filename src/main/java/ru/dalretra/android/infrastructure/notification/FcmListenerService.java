/*
 * Handles push traffic. When a message arrives it first rebuilds the data map from the raw bundle
 * if none is set. Messages from Helpshift are handed to its push task. Other messages may
 * invalidate the product catalog, are split into notification fields and extra parameters, are
 * logged to analytics by name, are shown as a local notification when they have a title or body,
 * and may trigger a remote-config refresh. Opening a notification is logged through
 * openNotification, and a new token is stored in preferences before the app is told it changed.
 */
package ru.dalretra.android.infrastructure.notification;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.FirebaseMessagingService;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import ru.dalretra.android.R;
import ru.dalretra.android.DalreTra;
import ru.dalretra.android.infrastructure.payments.ProductCatalogProvider;
import ru.dalretra.mobile.domain.remoteconfig.RemoteConfigManager;

import unnamed.Logger;
import unnamed.NotificationParams;
import unnamed.NotificationPayload;
import unnamed.NotificationHelper;
import unnamed.HelpshiftSupport;
import unnamed.PushTask;
import unnamed.RemoteConfigProvider;
import unnamed.RemoteMessage;
import unnamed.DataMap;

public class FcmListenerService extends FirebaseMessagingService
{
	public static void openNotification(Intent intent)
	{
		// Only intents carrying a "name" extra are logged, with the same properties as the receive
		// event below.
		String message = intent.getStringExtra("name");
		if (message != null)
		{
			Map<String, String> properties = new HashMap<>();
			properties.put("firebase_event_origin", "zen");
			properties.put("message_name", message);
			DalreTra.instance.appComponent.getAnalytics().logEvent("zen_notification_open", properties);
		}
	}

	@Override
	public final void onMessageReceived(RemoteMessage message)
	{
		// The data map is rebuilt from string extras only. Keys prefixed "google." or "gcm." are
		// dropped, as are "from", "message_type" and "collapse_key". The result is stored back on
		// the message so the later code, and any caller, reads the same map.
		if (message.data == null)
		{
			DataMap data = new DataMap(0);
			Bundle extras = message.bundle;
			for (String key : extras.keySet())
			{
				Object value = extras.get(key);
				if (value instanceof String)
				{
					String strValue = (String) value;
					if (!key.startsWith("google.") && !key.startsWith("gcm.") && !key.equals("from") && !key.equals("message_type") && !key.equals("collapse_key"))
						data.put(key, strValue);
				}
			}
			message.data = data;
		}

		DataMap data = message.data;
		String origin = data.get("origin");
		if ("helpshift".equals(origin))
		{
			// Helpshift pushes are forwarded only when Helpshift is enabled and the map is
			// non-empty; otherwise they are dropped, not shown.
			if (HelpshiftSupport.isEnabled() && data.size != 0)
			{
				Logger.info("Helpshift", "handlePush() is called.", null);
				HelpshiftSupport api = HelpshiftSupport.INSTANCE;
				api.executor.execute(new PushTask(12, api, data));
			}
		} else
		{
			if (data.containsKey("invalidate_products"))
			{
				ProductCatalogProvider provider = (ProductCatalogProvider) DalreTra.instance.appComponent.productCatalog.get();
				// The catalog is invalidated while holding the provider's own lock.
				synchronized (provider)
				{
					provider.catalog.invalidate();
				}
			}
			String title = null, message1 = null, name = null, daxIconName = null, action = null, tag = null;
			Bundle params = null;
			for (String key : data.keySet())
			{
				String value = data.get(key);
				switch (key)
				{
					case "title":
						title = value;
						break;
					case "alert":
						message1 = value;
						break;
					case "icon":
						daxIconName = value;
						break;
					case "action":
						action = value;
						break;
					case "tag":
						tag = value;
						break;
					case "data":
						break;
					case "name":
						name = value;
						// the name is also passed on with the other extras
					default:
						// params is created only when a key outside the display set appears, or
						// the key is "name". For example, {title:"Hi", name:"promo", x:"1"} gives
						// title "Hi" and params {name, x}. When only display keys are present,
						// params stays null, which the remote-config check below allows for.
						if (params == null)
							params = new Bundle();
						params.putString(key, value);
						break;
				}
			}
			Bundle notificationData = message.bundle;
			NotificationPayload notification = message.notification;
			// If the message has no notification payload but its bundle qualifies as one, the
			// payload is built from the bundle and cached on the message.
			if (notification == null)
				if (NotificationParams.isNotification(notificationData))
					message.notification = notification = new NotificationPayload(new NotificationParams(notificationData));
			if (notification != null)
			{
				// FCM Notification.
				action = notification.clickAction;
				title = notification.title;
				message1 = notification.body;
				daxIconName = notification.icon;
				tag = notification.tag;
			}
			if (name != null)
			{
				Map<String, String> properties = new HashMap<>();
				properties.put("firebase_event_origin", "zen");
				properties.put("message_name", name);
				DalreTra.instance.appComponent.getAnalytics().logEvent("zen_notification_receive", properties);
			}
			// Nothing is shown without a title or a body.
			if (title != null || message1 != null)
			{
				Context context = DalreTra.getContext();
				int iconId = 0;
				if (daxIconName != null)
					try
					{
						// The icon name is looked up as a field of R.drawable. Any failure, such
						// as an unknown name, leaves iconId at 0.
						Field field = R.drawable.class.getDeclaredField(daxIconName);
						field.setAccessible(true);
						iconId = field.getInt(null);
					} catch (Throwable ex)
					{
					}
				// The id falls in 0 to 99999; for example, a random value of 0.123456 gives 12345.
				int id = (int) (Math.random() * 100000);
				NotificationHelper.getNotificationManager(context).notify(id, NotificationHelper.builder(context, id, action, iconId, title, message1, tag, params, null).build());
			}
			// Only the exact string "true" in the extra parameters triggers the refresh.
			if ((params != null) && "true".equals(params.getString("invalidate_remote_config")))
			{
				((RemoteConfigManager) ((RemoteConfigProvider) DalreTra.instance.appComponent.remoteConfig.get())).refresh();
			}
		}
	}

	@Override
	public final void onNewToken(String token)
	{
		// A null token is ignored. Otherwise the token is saved under "pref_regId" before the app
		// is notified, so that code already sees the new value.
		if (token != null)
		{
			DalreTra.getPreferences().edit().putString("pref_regId", token).apply();
			DalreTra.onPushTokenChanged();
		}
	}
}
