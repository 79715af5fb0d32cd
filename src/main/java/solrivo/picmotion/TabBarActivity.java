/*
 * Two-tab host for choosing images. Tab "First" runs GalleryPickerActivity and tab "Second" runs
 * LoginActivity, and each receives the "images" id array this activity was started with.
 * onTabChanged resets both tab backgrounds and header icons to their plain drawables, then marks
 * the current tab active. A RESULT_OK result with request code 88 is passed to the parent activity
 * and ends this one. The back and next buttons both finish the activity, back only after
 * DeviceUtils.initActivity.
 */
package solrivo.picmotion;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;

import solrivo.picmotion.cache.DeviceUtils;
import solrivo.picmotion.log.Logger;
import solrivo.picmotion.view.gallery.GalleryPickerActivity;

public class TabBarActivity extends TabActivity implements View.OnClickListener,
		TabHost.OnTabChangeListener {
	ImageView galleryTab, instagramTab;
	private TabHost tabHost;
	private ImageView backButton;
	private ImageView nextButton;
	/**
	 * Stays null when the launching intent has no "images" extra; both tabs then get a null extra.
	 */
	long[] selectedImageIds;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		Logger.logWarning(TabBarActivity.class.getSimpleName() , " __________________ ---- onActivityResult ... "+requestCode+" -- "+resultCode );
		// Any other request code or result code is ignored, and the activity stays open.
		if (resultCode == RESULT_OK && requestCode == 88) {
			Logger.logWarning(TabBarActivity.class.getSimpleName() , " Result_ok"+requestCode+" -- "+resultCode);
			if (intent != null && intent.hasExtra("images")) {
				long[] imageids = intent.getLongArrayExtra("images");
				Logger.logWarning(TabBarActivity.class.getSimpleName(), "imgae count return :"+imageids.length);
			}
			Logger.logWarning(TabBarActivity.class.getSimpleName() , "onActivityResult REQUEST_CODE_PICK_IMAGE");
			// The result is set on the parent activity, not on this one. getParent() is null
			// unless this activity is embedded, so this path relies on being embedded.
			getParent().setResult(RESULT_OK, intent);
			finish();
			// overridePendingTransition has to come right after finish() so these animations apply
			// to the exit.
			overridePendingTransition(R.anim.open_main, R.anim.close_next);
		} 
	}

	@Override
	public void onClick(View view) {
		// Neither branch sets a result; back also runs DeviceUtils.initActivity first.
		if (view == backButton) {

			DeviceUtils.initActivity(TabBarActivity.this);

			finish();

		} else if (view == nextButton) {
		
			finish();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_bar);
		Logger.logWarning(TabBarActivity.class.getSimpleName() , " -------- oncreate ------------");
		tabHost = getTabHost();
		if (getIntent() != null && getIntent().hasExtra("images") ) {
			selectedImageIds = getIntent().getLongArrayExtra("images");
			Logger.logWarning(TabBarActivity.class.getSimpleName() , "mImageIdsSelected size :"+selectedImageIds.length);
		}else {
			Logger.logWarning(TabBarActivity.class.getSimpleName() , "get Intent nulllllllllllllll"  );
		}
		
		 galleryTab = (ImageView) findViewById(R.id.tabGallery);
		 instagramTab = (ImageView) findViewById(R.id.tabInstagram);

		tabHost.setOnTabChangedListener(this);
		// gallery tab
		Intent tab1 = new Intent().setClass(this, GalleryPickerActivity.class);
		tab1.putExtra("images", selectedImageIds);
		tabHost.addTab(tabHost
				.newTabSpec("First")
				.setIndicator("")
				.setContent(
						tab1.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
								| Intent.FLAG_ACTIVITY_CLEAR_TOP)));

		// instagram tab
		Intent tab2 = new Intent().setClass(this, LoginActivity.class);
		tab2.putExtra("images", selectedImageIds);
		tabHost.addTab(tabHost
				.newTabSpec("Second")
				.setIndicator("")
				.setContent(
						tab2.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
								| Intent.FLAG_ACTIVITY_CLEAR_TOP)));

		// The starting drawables match tab 0 being current: gallery shows as active and Instagram
		// as plain.
		tabHost.getTabWidget().getChildAt(1)
				.setBackgroundResource(R.drawable.btn_instagram);

		tabHost.getTabWidget().getChildAt(0)
				.setBackgroundResource(R.drawable.btn_gallery_active);


		backButton = (ImageView) findViewById(R.id.btnBackTapHeader);
		backButton.setOnClickListener(this);
		nextButton = (ImageView) findViewById(R.id.btnNextTapHeader);
		nextButton.setOnClickListener(this);

		// This call on the TabWidget marks the selected indicator; it does not switch the
		// TabHost's content.
		tabHost.getTabWidget().setCurrentTab(0);

	}

	@Override
	protected void onStop() {

		super.onStop();
	}

	@Override
	public void onTabChanged(String tabId) {
		// Every indicator is reset first, so only the current one ends up active. For example,
		// switching to tab 1 sets child 0 and galleryTab back to btn_gallery. Only indexes 0 and 1
		// are handled, so any further tab would keep its drawable.
		for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {

			if (i == 0) {
				tabHost.getTabWidget()
						.getChildAt(i)
						.setBackgroundResource(R.drawable.btn_gallery);
			
			 galleryTab.setImageResource(
			 R.drawable.btn_gallery);
			

			}

			else if (i == 1) {

				tabHost.getTabWidget().getChildAt(i)
						.setBackgroundResource(R.drawable.btn_instagram);
				instagramTab.setImageResource(
						R.drawable.btn_instagram);

			}

		}
		// For tab 1, child 1 and instagramTab become btn_instagram_active, while child 0 stays
		// plain from the loop above.
		if (tabHost.getCurrentTab() == 0) {

			tabHost.getTabWidget()
					.getChildAt(tabHost.getCurrentTab())
					.setBackgroundResource(R.drawable.btn_gallery_active);
			 galleryTab
			 .setImageResource(R.drawable.btn_gallery_active);
			

		} else if (tabHost.getCurrentTab() == 1) {

			Logger.logWarning(TabBarActivity.class.getSimpleName(), "---------- current tab = instagram -----------");

			tabHost.getTabWidget()
					.getChildAt(tabHost.getCurrentTab())
					.setBackgroundResource(R.drawable.btn_instagram_active);
			instagramTab.setImageResource(
					R.drawable.btn_instagram_active);

		}
	}
}
