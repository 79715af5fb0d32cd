/*
 * Drives the start screen: it wires the buttons, shows a sliding "more" menu, and routes each
 * click to image picking, rating, feedback, history or sharing. Picking goes through
 * TabBarActivity under request code 88, and onActivityResult turns the returned image ids into a
 * SelectedImageScreen. The menu state is read from homeButton's visibility: it is hidden while the
 * menu is open and shown again by MenuAnimationListener once the closing animation ends.
 * onBackPressed relies on that to decide whether back closes the menu.
 */
package solrivo.picmotion;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import solrivo.picmotion.base.ScreenFragment;
import solrivo.picmotion.cache.DeviceUtils;
import solrivo.picmotion.log.Logger;

public class MainScreen extends ScreenFragment implements View.OnClickListener {

	private ImageView addPhotosButton;

	private ImageView likeAppButton;

	private ImageView feedbackButton;

	private ImageView historyButton;

	private ImageView shareAppButton;

	/**
	 * Package-visible so MenuAnimationListener can show it again after the menu closes; its
	 * visibility acts as the menu's open or closed flag.
	 */
	ImageView homeButton;

	public MainScreen() {
		setLayout(R.layout.main_screen);
	}

	/**
	 * Opens tblMore by sliding its children up from 2048 pixels below, or closes it by sliding
	 * them 1280 pixels down. Each child starts 0.15 of the animation length after the one before
	 * it.
	 */
	void toggleMoreMenu() {
		final ViewGroup flMoreContainer = (ViewGroup) findViewById(R.id.tblMore);

		if (flMoreContainer.getVisibility() != View.VISIBLE) {
			TranslateAnimation oa = new TranslateAnimation(0.0f, 0.0f, 2048.0f, 0.0f);
			oa.setDuration(300);
			LayoutAnimationController lac = new LayoutAnimationController(oa, 0.15f);
			flMoreContainer.setVisibility(View.VISIBLE);
			flMoreContainer.setLayoutAnimation(lac);
			flMoreContainer.startLayoutAnimation();

			homeButton.setVisibility(View.GONE);
		} else {
			TranslateAnimation cl = new TranslateAnimation(0.0f, 0.0f, 0.0f, 1280.0f);
			cl.setDuration(300);
			// Hiding the container is left to the listener, so the children stay visible while
			// they slide out.
			cl.setAnimationListener(new MenuAnimationListener(this,flMoreContainer));
			LayoutAnimationController lac = new LayoutAnimationController(cl, 0.15f);
			flMoreContainer.setLayoutAnimation(lac);
			flMoreContainer.startLayoutAnimation();
			flMoreContainer.invalidate();
		}
	}

	public void startTabBar() {
		Intent intent = new Intent(getMainActivity(), TabBarActivity.class);
		// Request code 88 is the one matched in onActivityResult.
		startActivityForResult(intent, 88);
		DeviceUtils.prepareActivity(getActivity());
	}

	@Override
	public String getAbvName() {
		return "Startup";
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.logWarning("MainScreen", "---------- onActivityResult ----------");
		// Only a successful result from TabBarActivity that carries an images long array opens the
		// next screen; any other result is ignored.
		if (resultCode == Activity.RESULT_OK && requestCode == 88 && data != null && data.hasExtra("images")) {
			long[] elementInt = data.getLongArrayExtra("images");
			Bundle bundle = new Bundle();
			bundle.putLongArray("all_image", elementInt);
			ScreenFragment screen = ScreenFragment.createInstance(SelectedImageScreen.class, bundle);
			loadScreen(screen, 0, 0, 0, 0);
		}
	}

	@Override
	protected boolean onBackPressed() {
		boolean ret = false;
		// Back is consumed only while the menu is open, and then it closes the menu; otherwise
		// false lets the default back handling run.
		if (homeButton.getVisibility() != View.VISIBLE) {
			toggleMoreMenu();
			ret = true;
		}
		return ret;
	}

	@Override
	public void onClick(View v) {
		final int id = v.getId();
		if (id == R.id.btnAddPhotos) {
			startTabBar();
		} else if (id == R.id.btnHome) {
			toggleMoreMenu();
		} else if (id == R.id.imgLikeApp) {
			// Track Analytics
			Analytics.trackEvent(getActivity(), "RateApp", "rate app", "1");
			// Start the Google Play activity with the current app's page
			String appPackageName = getActivity().getPackageName(); // getPackageName() from Context or Activity object
			try {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
			} catch (android.content.ActivityNotFoundException anfe) {
				// Reached when no app handles the market: URI; the same store page is then opened
				// as a web URL.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
			}
		} else if (id == R.id.imgSendFeedback) {
			// The screen serves as both owner and DownloadHost, so the email step runs only while
			// the screen is alive and not paused.
			SendFeedbackTask task = new SendFeedbackTask(this, this);
			task.execute();
		} else if (id == R.id.imgHistory) {
			ScreenFragment screen = ScreenFragment.createInstance(HistoryScreen.class, null);
			loadScreen(screen);
		} else if (id == R.id.imgShareApp) {
			try {
				// Track Analytics
				Analytics.trackEvent(getActivity(), "ShareApp", "share app", "1");
				// Start the share activity to share app
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("text/plain");
				shareIntent.putExtra(Intent.EXTRA_TITLE, getResources().getString(R.string.SHARE_APP_TITLE));
				shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.SHARE_APP_SUBJECT));
				shareIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.SHARE_APP_BODY));

				// Wrapping the intent in a chooser asks the user to pick the target app each time.
				startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share)));
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
				Toast t = Toast.makeText(getActivity(), "Cannot open email app to share. Do you have one installed?", Toast.LENGTH_LONG);
				t.show();
			}
		}
	}

	@Override
	protected void onContentViewCreated(Bundle savedInstanceState) {

		Analytics.trackScreen(getActivity(), "MainScreen");

		addPhotosButton = (ImageView) findViewById(R.id.btnAddPhotos);
		homeButton = (ImageView) findViewById(R.id.btnHome);

		// Set event handlers
		addPhotosButton.setOnClickListener(this);
		homeButton.setOnClickListener(this);

		likeAppButton = (ImageView) findViewById(R.id.imgLikeApp);
		likeAppButton.setOnClickListener(this);

		feedbackButton = (ImageView) findViewById(R.id.imgSendFeedback);
		feedbackButton.setOnClickListener(this);

		historyButton = (ImageView) findViewById(R.id.imgHistory);
		historyButton.setOnClickListener(this);

		shareAppButton = (ImageView) findViewById(R.id.imgShareApp);
		shareAppButton.setOnClickListener(this);

		ImageButton helpButton = (ImageButton) findViewById(R.id.btnHelp);
		helpButton.setOnClickListener(new HelpButtonListener(this));

		// Get current version
		try {
			// The version label is built from the installed package's versionName; if the package
			// lookup fails, the label keeps its layout text.
			PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
			String version = pInfo.versionName;
			String lblVersion = getString(R.string.version) + " " + version;
			TextView txtVersion = (TextView) findViewById(R.id.txtVersion);
			txtVersion.setText(lblVersion);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// Entering the start screen turns off transitions on the main activity and resets the
		// shared draft's screen and step markers.
		getMainActivity().transitionEnabled = false;
		getVideoDraft().setCurrentScreen(-2);
		getVideoDraft().setCurrentStep(0);

	}

	int counter = 0;

}
