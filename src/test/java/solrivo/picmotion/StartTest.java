package solrivo.picmotion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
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
		assertTrue(tutorial.isFinishing());
		assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("prefs_tutorial", Context.MODE_PRIVATE)
				.getBoolean("finish_tutorial", false));
	}
}
