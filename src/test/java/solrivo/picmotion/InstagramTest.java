/*
 * Runs the Instagram import against a local server that serves two generated photos, its address
 * put in a system property before any test. Each test starts the app, opens the photo picker's tab
 * bar on its second tab and plays the sign-in by hand. The main test follows the data the whole
 * way, from the sign-in redirect through the photo grid and the downloaded files to the ids that
 * reach the selected-images screen. It hands each activity's result on by hand, since Robolectric
 * runs no real activity stack. The other tests cover a denied sign-in and a failed media load.
 */
package solrivo.picmotion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.GridView;
import android.widget.TextView;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import solrivo.picmotion.base.MainActivity;
import stubs.InstagramServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InstagramTest {

	static InstagramServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		// ffmpeg's lavfi color source writes one 64 by 48 frame per entry; each entry is a file
		// name and a colour split at the colon, so dog.jpg is solid red and lake.jpg solid blue.
		File photos = java.nio.file.Files.createTempDirectory("instagram").toFile();
		for (String photo : new String[] { "dog.jpg:red", "lake.jpg:blue" }) {
			new ProcessBuilder("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i", "color=c=" + photo.split(":")[1] + ":s=64x48",
					"-frames:v", "1", new File(photos, photo.split(":")[0]).getPath()).inheritIO().start().waitFor();
		}
		// The server serves the files of this folder; the app finds it through the property set
		// next, which must be in place before any test starts the app.
		server = new InstagramServer(0, photos);
		System.setProperty("picmotion.instagram.url", server.url());
	}

	@AfterClass
	public static void stopServer() {
		// Cleared so that later test classes do not reach a stopped server.
		System.clearProperty("picmotion.instagram.url");
		server.stop();
	}

	MainActivity main;
	Intent pickerRequest;
	TabBarActivity tabBar;

	@Before
	public void openTheInstagramTab() throws Exception {
		main = Device.startApp();
		main.findViewById(R.id.btnAddPhotos).performClick();
		// The add-photos button starts the picker for a result; its intent is kept to build the
		// tab bar and later to route the result back to main.
		pickerRequest = shadowOf(main).getNextStartedActivityForResult().intent;
		tabBar = Robolectric.buildActivity(TabBarActivity.class, pickerRequest).setup().get();
		// Tab 1 hosts the sign-in activity that the tests read through the local activity manager.
		tabBar.getTabHost().setCurrentTab(1);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Plays the browser's part: loads the page the WebView was given and follows its redirect. */
	static void signIn(LoginActivity login) throws Exception {
		WebView web = (WebView) login.findViewById(R.id.webView);
		// Fetches the sign-in page over real HTTP, as the WebView itself would have.
		HttpURLConnection page = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
		// Redirects are not followed, so the 302 and its Location header stay readable.
		page.setInstanceFollowRedirects(false);
		String redirect = page.getHeaderField("Location");
		assertEquals(302, page.getResponseCode());
		// Hands the redirect to the WebView's client as a navigation would; true means the client
		// took it over instead of loading it.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, redirect));
	}

	SelectImageInstagramActivity photoPicker() throws Exception {
		ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
		// The tab bar starts the picker only once the sign-in work completes, so it is polled; the
		// request code must be pickerSeed.
		assertTrue(Device.waitFor(() -> (started[0] = shadowOf((Activity) tabBar).getNextStartedActivityForResult()) != null));
		assertEquals(SelectImageInstagramActivity.pickerSeed, started[0].requestCode);
		// The picker is built from the exact intent the tab bar started, extras included.
		return Robolectric.buildActivity(SelectImageInstagramActivity.class, started[0].intent).setup().get();
	}

	@Test
	public void importsTwoPhotosForTheSelectedImagesScreen() throws Exception {
		LoginActivity login = (LoginActivity) tabBar.getLocalActivityManager().getCurrentActivity();
		signIn(login);
		SelectImageInstagramActivity picker = photoPicker();
		GridView grid = (GridView) picker.findViewById(R.id.gridview);
		// The grid fills only after the media is fetched, so its adapter may be null at first.
		assertTrue(Device.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2));
		for (int i = 0; i < 2; i++)
			grid.getAdapter().getView(i, null, grid).findViewById(R.id.imageItem).performClick();
		assertEquals("2 photos", ((TextView) picker.findViewById(R.id.txtNumPhotosInstagram)).getText().toString());

		picker.findViewById(R.id.btnSelectImageDone).performClick();
		assertTrue(Device.waitFor(picker::isFinishing));
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		Intent picked = shadowOf(picker).getResultIntent();
		// The result carries the chosen photos as ids under images, one per photo.
		long[] ids = picked.getLongArrayExtra("images");
		assertEquals(2, ids.length);
		// Both photos are downloaded into this folder before the result is set.
		assertEquals(2, new File(Environment.getExternalStorageDirectory(), "InstagramDownload").list().length);

		// The result is passed on by hand: the login activity finishes the tab bar with it, and
		// main then receives the tab bar's result as the answer to its own request.
		login.onActivityResult(SelectImageInstagramActivity.pickerSeed, Activity.RESULT_OK, picked);
		assertTrue(tabBar.isFinishing());
		shadowOf(main).receiveResult(pickerRequest, Activity.RESULT_OK, shadowOf((Activity) tabBar).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
		SelectedImageScreen selected = (SelectedImageScreen) main.getFragmentManager()
				.findFragmentByTag(SelectedImageScreen.class.getName());
		// Both ids reach the selected-images screen through its arguments.
		assertEquals(2, selected.getArguments().getLongArray("all_image").length);
	}

	@Test
	public void aDeniedSignInExchangesNoCode() throws Exception {
		LoginActivity login = (LoginActivity) tabBar.getLocalActivityManager().getCurrentActivity();
		WebView web = (WebView) login.findViewById(R.id.webView);
		WebViewClient client = shadowOf(web).getWebViewClient();
		// An error redirect is still claimed by the client, so the WebView does not load it.
		assertTrue(client.shouldOverrideUrlLoading(web, "http://redirect.example?error=access_denied&error_reason=user_denied"));
		// A redirect with neither an error nor a code is claimed as well.
		assertTrue(client.shouldOverrideUrlLoading(web, "http://redirect.example"));
		// About half a second of idling, 25 rounds of 20 ms, lets any background exchange run;
		// none of it may start the picker.
		for (int i = 0; i < 25; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertNull(shadowOf((Activity) tabBar).getNextStartedActivityForResult());
	}

	@Test
	public void aFailedMediaLoadSaysSoAndLeadsBackToTheSignIn() throws Exception {
		Bundle data = new Bundle();
		// An expired token makes the media request fail; the user id goes alongside it in the data
		// bundle.
		data.putString("accessToken", "expired");
		data.putString("userId", "1234");
		Intent intent = new Intent(main, SelectImageInstagramActivity.class).putExtra("data", data);
		SelectImageInstagramActivity picker = Robolectric.buildActivity(SelectImageInstagramActivity.class, intent).setup().get();
		// The failure is shown as a no-connection dialog once the load gives up, so it is polled
		// for.
		assertTrue(Device.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
				&& ExportTest.textOf(ShadowDialog.getLatestDialog()).contains("No internet connection")));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Confirming the dialog sends the user back to sign in.
		assertEquals(LoginActivity.class.getName(), shadowOf(picker).getNextStartedActivity().getComponent().getClassName());
	}
}
