/*
 * Starts the app as the launcher does, through the tutorial activity with the tutorial marked
 * finished, and checks the main screen's own controls. These are the version text, the more menu
 * with the back key, and the help, rate, share and feedback actions. Each action is checked by the
 * intent it starts, since Robolectric only records started intents and opens no other app. The
 * rate test turns on activity checking so that an intent no app resolves fails, which is how the
 * web-page fallback is reached.
 */
package solrivo.picmotion;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import solrivo.picmotion.base.MainActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainScreenTest {

	MainActivity activity;

	@Before
	public void startFromTheLauncher() {
		// A later start: the tutorial was finished before, so the launcher goes straight on.
		RuntimeEnvironment.getApplication().getSharedPreferences("prefs_tutorial", Context.MODE_PRIVATE)
				.edit().putBoolean("finish_tutorial", true).commit();
		// commit writes the flag before the tutorial is created, so it forwards at once instead of
		// showing its pages.
		TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class).setup().get();
		Intent next = shadowOf(tutorial).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		// The main activity is built from the very intent the tutorial started, extras included.
		activity = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void showsTheVersionAndTogglesTheMoreMenu() throws Exception {
		assertEquals("Version 1.0", ((TextView) activity.findViewById(R.id.txtVersion)).getText().toString());
		View menu = activity.findViewById(R.id.tblMore);
		View home = activity.findViewById(R.id.btnHome);

		home.performClick();
		// Visibilities are read only after Device.drawFrames has run for 500 ms, so any change the
		// toggle makes while frames are drawn has taken place.
		Device.drawFrames(activity, 500);
		assertEquals(View.VISIBLE, menu.getVisibility());
		assertEquals(View.GONE, home.getVisibility());

		// With the menu open, back closes it instead of finishing the activity.
		activity.onBackPressed();
		Device.drawFrames(activity, 500);
		assertFalse(activity.isFinishing());
		assertEquals(View.GONE, menu.getVisibility());
		assertEquals(View.VISIBLE, home.getVisibility());
	}

	@Test
	public void helpShowsTheTutorialAgain() {
		activity.findViewById(R.id.btnHelp).performClick();

		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(TutorialActivity.class.getName(), next.getComponent().getClassName());
		// Help clears the finished flag, so the tutorial it starts stays on its pages.
		assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("prefs_tutorial", Context.MODE_PRIVATE)
				.getBoolean("finish_tutorial", false));
		TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class, next).setup().get();
		// With the flag cleared, the tutorial starts nothing on its own.
		assertNull(shadowOf(tutorial).getNextStartedActivity());
	}

	@Test
	public void rateOpensTheStoreAppOrElseTheStorePage() {
		activity.findViewById(R.id.imgLikeApp).performClick();
		// Without activity checking every started intent is recorded, so the first tap's
		// store-scheme intent is what gets started.
		assertEquals("market://details?id=solrivo.picmotion",
				shadowOf(activity).getNextStartedActivity().getData().toString());

		// Without a store app only the web page can be opened.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		// With checking on, the store-scheme intent finds no activity and fails, and the app falls
		// back to the web page, which resolves only because browser() is registered for it next.
		Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=solrivo.picmotion"));
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(web, browser());
		activity.findViewById(R.id.imgLikeApp).performClick();
		assertEquals(web.getData(), shadowOf(activity).getNextStartedActivity().getData());
	}

	static ResolveInfo browser() {
		// The least a ResolveInfo needs for the package manager to match the web intent to an
		// activity: a package and a class name, both arbitrary here.
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = "com.example.browser";
		info.activityInfo.name = "Browser";
		return info;
	}

	@Test
	public void shareAppOffersTheShareTexts() {
		activity.findViewById(R.id.imgShareApp).performClick();

		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the real send intent as its EXTRA_INTENT.
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals(activity.getString(R.string.SHARE_APP_SUBJECT), share.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(activity.getString(R.string.SHARE_APP_BODY), share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void feedbackMailsTheDeviceInfo() throws Exception {
		activity.findViewById(R.id.imgSendFeedback).performClick();
		// The dialog stays up while the device information is gathered.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());

		Intent mail = null;
		// Polls for up to about four seconds, 200 rounds of 20 ms, running the main looper each
		// time so the gathered result can start the mail.
		for (int i = 0; i < 200 && mail == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
			mail = shadowOf(activity).getNextStartedActivity();
		}
		assertNotNull(mail);
		// message/rfc822 limits the choice to mail apps.
		assertEquals("message/rfc822", mail.getType());
		assertArrayEquals(new String[] { "feedback@solrivo.example" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		String text = mail.getStringExtra(Intent.EXTRA_TEXT);
		// The text carries the device information as key=value pairs, the app version among them.
		assertTrue(text, text.contains("appVer=1.0"));
		// Google Play's stand-in answers unpaid: the watermark removal is not owned.
		assertTrue(text, text.contains("wmo=false") && text.contains("wmog=false"));
		// The dialog is dismissed once the mail intent has been started.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
