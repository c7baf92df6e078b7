/*
 * Checks that the manifest routes the Firebase messaging action to MyFirebaseMessagingService and
 * that the service turns push messages into notifications. A message without text or image posts
 * nothing. A message with text and an image from the content server posts one notification, whose
 * title, text, large icon and tap target are then checked.
 */
package com.draratro.aclock;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.draratro.aclock.androidnative.MyFirebaseMessagingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

/** A push message, as Firebase hands it to the service, becomes a notification that opens MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {

	@Test
	public void bodyIsPostedAndOpensMainActivity() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Grants notification posting up front, so an empty notification list means the service
		// chose not to post rather than that posting was refused.
		shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
		ShadowNotificationManager nm = shadowOf(app.getSystemService(NotificationManager.class));
		Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
		// Resolving the action against this package only confirms that the manifest registers this
		// service class for it.
		assertEquals(MyFirebaseMessagingService.class.getName(), app.getPackageManager().resolveService(event, 0).serviceInfo.name);
		MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();

		service.onMessageReceived(AppTestSupport.pushMessage(null, null));
		// Checking here also guarantees that index 0 below is the notification from the second
		// message.
		assertEquals(0, nm.size());

		service.onMessageReceived(AppTestSupport.pushMessage("New photos", AppTestSupport.server().getBaseUrl() + "/share/paris_01.jpg"));
		// The loop polls at most 200 times, 25 ms apart (about 5 s), and stops as soon as one
		// notification is posted.
		for (int i = 0; i < 200 && nm.size() == 0; i++) {
			Thread.sleep(25); // the image loads on its own thread, then hands the text to the main looper
			shadowOf(getMainLooper()).idle();
		}
		Notification n = nm.getNotification(0);
		assertEquals(app.getString(R.string.app_name_long), n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("New photos", n.extras.getString(Notification.EXTRA_TEXT));
		assertNotNull(n.getLargeIcon());
		// The shadow gives back the Intent stored in the PendingIntent, which shows which activity
		// a tap opens.
		assertEquals(MainActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
	}
}
