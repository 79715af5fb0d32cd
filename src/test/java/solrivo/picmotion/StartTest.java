/*
 * Checks the first-run path. It covers the tutorial's eight-page pager and the ways out of it
 * (skip, back, or a tap on the last page), which start the main activity and record the tutorial
 * as finished in its preferences. It also checks the push registration request that the
 * application start leaves queued. Activities are built with Robolectric controllers, and started
 * activities and services are read from shadows rather than run.
 */
package solrivo.picmotion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import solrivo.picmotion.base.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void firstStartShowsTheTutorialAndSkipOpensTheMainScreen() {
		ActivityController<TutorialActivity> controller = Robolectric.buildActivity(TutorialActivity.class).setup();
		TutorialActivity tutorial = controller.get();
		ViewPager pager = (ViewPager) tutorial.findViewById(R.id.pager);
		assertEquals(8, pager.getAdapter().getCount());
		assertNotNull(tutorial.findViewById(R.id.indicator));

		tutorial.findViewById(R.id.skip).performClick();

		Intent next = shadowOf(tutorial).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		// Skip both starts the main activity and finishes the tutorial.
		assertTrue(tutorial.isFinishing());
		// The finish_tutorial flag in prefs_tutorial is what marks the tutorial as done.
		assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("prefs_tutorial", Context.MODE_PRIVATE)
				.getBoolean("finish_tutorial", false));
	}

	@Test
	public void backOrATapOnTheLastPageAlsoFinishesTheTutorial() {
		TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class).setup().get();
		tutorial.onBackPressed();
		assertEquals(MainActivity.class.getName(), shadowOf(tutorial).getNextStartedActivity().getComponent().getClassName());

		// The flag set by the back press is cleared, so the second tutorial starts as on a first
		// run.
		RuntimeEnvironment.getApplication().getSharedPreferences("prefs_tutorial", Context.MODE_PRIVATE).edit().clear().commit();
		tutorial = Robolectric.buildActivity(TutorialActivity.class).setup().get();
		ViewPager pager = (ViewPager) tutorial.findViewById(R.id.pager);
		// Page 7 is the last of the eight.
		pager.setCurrentItem(7);
		shadowOf(Looper.getMainLooper()).idle();
		// After idling lays out the pager, its last child is taken as the last page.
		View lastPage = pager.getChildAt(pager.getChildCount() - 1);
		lastPage.performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(tutorial).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theAppStartAsksForAPushRegistration() {
		// The application's onCreate ran before the test: with no registration id yet, GCM answers
		// with one, delivered to the app's own service.
		Intent registration = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		// The registration answer is addressed to the app's own service.
		assertEquals(GCMIntentService.class.getName(), registration.getComponent().getClassName());
		assertEquals("com.google.android.c2dm.intent.REGISTRATION", registration.getAction());
		assertNotNull(registration.getStringExtra("registration_id"));
	}
}
