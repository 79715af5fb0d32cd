/*
 * Exercises the app's push-message path against a local registration server. The registration id
 * that GCM hands back at app start is posted to the server, posted again after a failure, and not
 * posted again once registered. Incoming push broadcasts become notifications whose tap opens a
 * web page, the store page or the main activity. The server's URL reaches the app through a system
 * property that is set before any test runs and cleared after all of them. The server is shared by
 * every test, so posts are counted from the size before each test rather than from zero. Helpers
 * hand intents to GCMIntentService by hand, because the test runner records started services
 * instead of running them.
 */
package solrivo.picmotion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.google.android.gcm.GCMRegistrar;

import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import solrivo.picmotion.base.MainActivity;
import stubs.PushRegistrationServer;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

	/**
	 * Its received posts accumulate across the tests, which is why each test counts from a before
	 * value.
	 */
	static PushRegistrationServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		// Port 0 asks for any free port, which is why the URL is read back from the server.
		server = new PushRegistrationServer(0);
		System.setProperty("picmotion.push.url", server.url());
	}

	@AfterClass
	public static void stopServer() {
		System.clearProperty("picmotion.push.url");
		server.stop();
	}

	/** Delivers GCM's answer, which the app start asked for, to the app's service. */
	static String deliverRegistration() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The app's onCreate ran before the test and queued this start; the action check confirms
		// it is the registration answer.
		Intent answer = shadowOf(app).getNextStartedService();
		assertEquals("com.google.android.c2dm.intent.REGISTRATION", answer.getAction());
		// Runs the service's handling of the answer, then polls for up to 200 × 20 ms = 4 s until
		// the registrar holds a non-empty id.
		Robolectric.buildService(GCMIntentService.class, answer).create().startCommand(0, 1);
		for (int i = 0; i < 200 && GCMRegistrar.getRegistrationId(app).isEmpty(); i++)
			Thread.sleep(20);
		// Returns the id GCM gave, so the caller can match it against the posted token.
		return answer.getStringExtra("registration_id");
	}

	static void waitForPosts(int count) throws Exception {
		// Polls for up to 250 × 20 ms = 5 s until count posts arrive, then waits another 100 ms so
		// that an extra, later post would still be caught by the caller's exact-size check.
		for (int i = 0; i < 250 && server.received().size() < count; i++)
			Thread.sleep(20);
		Thread.sleep(100);
	}

	@Test
	public void aNewIdIsPostedOnceAndMarksTheDeviceRegistered() throws Exception {
		server.setStatus(200);
		int before = server.received().size();
		String regId = deliverRegistration();
		waitForPosts(before + 1);

		List<PushRegistrationServer.Registration> posts = server.received();
		assertEquals(before + 1, posts.size());
		PushRegistrationServer.Registration post = posts.get(before);
		// The posted user is the fixed app id string, and the fields carry the token, os type 1
		// and version 1.0.
		assertEquals("YOUR_APP_ID", post.user);
		assertEquals(regId, post.fields.get("token_id"));
		assertEquals("1", post.fields.get("os_type"));
		assertEquals("1.0", post.fields.get("version"));
		assertNotNull(post.fields.get("device_id"));
		Application app = RuntimeEnvironment.getApplication();
		assertTrue(GCMRegistrar.isRegisteredOnServer(app));

		// The next start finds the id registered on the server and posts nothing.
		app.onCreate();
		assertNull(shadowOf(app).getNextStartedService());
		Thread.sleep(300);
		assertEquals(before + 1, server.received().size());
	}

	@Test
	public void anErrorStatusLeavesTheDeviceUnregisteredUntilARetryIsTaken() throws Exception {
		server.setStatus(500);
		int before = server.received().size();
		deliverRegistration();
		waitForPosts(before + 1);

		assertEquals(before + 1, server.received().size());
		// A 500 reply still counts as one post but leaves the registered-on-server flag false.
		assertFalse(GCMRegistrar.isRegisteredOnServer(RuntimeEnvironment.getApplication()));

		// The next attempt follows after a wait of two to three seconds.
		server.setStatus(200);
		// The 5 s poll covers the retry, which comes two to three seconds later.
		waitForPosts(before + 2);
		assertEquals(before + 2, server.received().size());
		assertTrue(GCMRegistrar.isRegisteredOnServer(RuntimeEnvironment.getApplication()));
	}

	static Notification push(String title, String message, String acme) throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// As GCM delivers it: a broadcast to the receiver the manifest declares, which starts the
		// app's service.
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("solrivo.picmotion");
		push.putExtra("title", title).putExtra("message", message).putExtra("acme", acme);
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Clearing old notifications lets the poll below see only the one this push makes, under
		// id 99.
		manager.cancelAll();
		// Takes the first receiver resolved for the intent, builds it by class name and calls its
		// onReceive directly.
		ResolveInfo receiver = app.getPackageManager().queryBroadcastReceivers(push, 0).get(0);
		((BroadcastReceiver) Class.forName(receiver.activityInfo.name).newInstance()).onReceive(app, push);
		Intent started;
		// Skips other queued service starts until it reaches the one carrying the RECEIVE action.
		while (!(started = shadowOf((Application) app).getNextStartedService()).getAction().equals(push.getAction()))
			;
		Robolectric.buildService(GCMIntentService.class, started).create().startCommand(0, 1);
		// Notification id 99 is the one the service posts; the poll lasts up to 4 s.
		for (int i = 0; i < 200 && shadowOf(manager).getNotification(99) == null; i++)
			Thread.sleep(20);
		return shadowOf(manager).getNotification(99);
	}

	static Intent tapTarget(Notification notification) {
		// The content intent's saved intent is what a tap on the notification would launch.
		return shadowOf(notification.contentIntent).getSavedIntent();
	}

	@Test
	public void aPushMessageShowsANotificationThatOpensItsTarget() throws Exception {
		Notification web = push("News", "Look at this", "1;example.com/news");
		assertEquals("News", shadowOf(web).getContentTitle());
		assertEquals("Look at this", shadowOf(web).getContentText());
		assertEquals("http://example.com/news", tapTarget(web).getDataString());
		assertEquals("https://example.com/news", tapTarget(push("News", "Look", "1;https://example.com/news")).getDataString());

		Notification update = push("", "A new version", "2");
		// An empty title falls back to the app name.
		assertEquals("PicMotion", shadowOf(update).getContentTitle());
		assertEquals("market://details?id=solrivo.picmotion", tapTarget(update).getDataString());

		Notification open = push("Hi", "Come back", "0");
		assertEquals(MainActivity.class.getName(), tapTarget(open).getComponent().getClassName());
		Notification plain = push("Hi", "Just a message", null);
		assertEquals("Just a message", shadowOf(plain).getContentText());
		assertEquals(MainActivity.class.getName(), tapTarget(plain).getComponent().getClassName());
	}
}
