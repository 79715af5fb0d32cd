/*
 * Lists the recorded MP4 clips in the app's video folder and lets the user play, share, rename or
 * delete one from a long-press context menu. A menu choice first turns the chosen index into a
 * full path. It then launches a viewer, opens a share dialog whose service buttons lead back into
 * onClick, or opens rename and delete dialogs whose buttons are handled by separate listener
 * classes that are given this fragment. Each service button checks that the target package is
 * installed, shows a confirmation popup and then runs a per-service task, or offers the store page
 * when the app is absent. videoFileNames, selectedIndex, selectedFilePath and shareDialog are
 * shared state, so the context menu must run before any share path reads them.
 */
package solrivo.picmotion;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Html;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

import solrivo.picmotion.log.Logger;
import solrivo.picmotion.base.ScreenFragment;
import solrivo.picmotion.cache.StoragePaths;

/**
 * The fragment is the click listener for both the home buttons and every button in the share
 * dialog, so onClick tells them apart by comparing the clicked view with the stored fields by
 * identity.
 */
@SuppressLint("ShowToast")
public class HistoryScreen extends ScreenFragment implements View.OnClickListener
{
	/**
	 * Only picks the layout; the views are looked up later in onContentViewCreated.
	 */
	public HistoryScreen()
	{
		setLayout(R.layout.history_screen);
	}
	/**
	 * Font loaded from the assets folder and applied to the empty-list label and the screen title.
	 */
	Typeface titleTypeface;
	GridView videoGrid;
	TextView noVideoText;
	/**
	 * Dismissed in onResume if it is still showing when the screen comes back.
	 */
	ProgressDialog progressDialog;
	/**
	 * Bare file names, not paths, inside StoragePaths.picmotionDir. selectedIndex indexes this
	 * array, and each path is rebuilt by joining the directory, a slash and an entry.
	 */
	String[] videoFileNames;
	HistoryAdapter videoAdapter;

	/**
	 * Created by the Share menu item and dismissed after a generic or package share starts; it
	 * stays null until that item has been picked at least once.
	 */
	AlertDialog shareDialog;

	ProgressDialog saveDialog;

	/**
	 * Holds either the bare path parsed in the Share menu branch or the MediaStore row URI from
	 * insertVideoIntoMediaStore, whichever ran last.
	 */
	Uri shareUri;

	private ClipboardManager clipboardManager;
	private ImageView youtubeButton;
	/**
	 * Full path of the clip picked from the context menu. It is set at the top of
	 * onContextItemSelected and read by every share method that builds a file URI.
	 */
	private String selectedFilePath;
	private ImageView instagramButton, facebookButton;
	private ImageView gmailButton;
	private ImageView skypeButton;
	private ImageView googleButton;
	private ImageView tumblrButton, dropboxButton;
	Bitmap thumbnailBitmap;
	private ImageView homeButton;
	private ImageView homeBgButton;
	private ImageView showMoreButton;
	Intent shareIntent;

	ProgressDialog exportDialog;
	ProgressDialog convertDialog;
	String pendingName;
	/**
	 * Position of the chosen clip in videoFileNames; every menu action and every share button
	 * reads it, so it must be in range before the menu is used.
	 */
	int selectedIndex;

	// VIDEO SHARE

	final void insertVideoIntoMediaStore()
	{
		// Registers the selected clip as a MediaStore video row and keeps the returned content URI
		// in shareUri. It also replaces shareIntent with a fresh ACTION_SEND intent, which
		// shareVideoWithPackage can later fill in.
		shareIntent = new Intent(Intent.ACTION_SEND);
		String outputFileURL = StoragePaths.picmotionDir + "/"
				+ videoFileNames[selectedIndex];
		Logger.logDebug("Share Example", "outputFileURL: " + outputFileURL);

		ContentValues values = new ContentValues(4);
		values.put(MediaStore.Video.Media.TITLE, "Picflip");
		// DATE_ADDED is stored in seconds, so the millisecond clock is divided by 1000 with
		// integer division; 5,250 ms would become 5.
		values.put(MediaStore.Video.Media.DATE_ADDED, System
				.currentTimeMillis() / 1000);
		values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
		// DATA points the new row at the existing file through its absolute path.
		values.put(MediaStore.Video.Media.DATA, outputFileURL);

		shareUri = getContentResolver().insert(
				MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
	}

	/**
	 * Offers to open the store page for a missing package. OK runs openPlayStore and the dismiss
	 * button only cancels. It has the same shape as showUpdateDialog but uses the not-installed
	 * message and a "No <title>" heading.
	 */
	private void showNotInstalledDialog(final String packageName,
			String packageTitle)
	{
		AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
		// The resource string is a format pattern; its placeholder receives packageTitle, the
		// service name that onClick passes in.
		dialog.setMessage(String.format(
				getString(R.string.RUN_CHPLAY_MESSAGE), packageTitle));
		dialog.setTitle("No " + packageTitle);
		dialog.setPositiveButton("OK", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				openPlayStore(packageName);
			}
		});
		dialog.setNegativeButton(
				getString(R.string.HISTORY_SCREEN_RUN_CHPLAY_DISSMISS),
				new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.cancel();
					}
				});
		AlertDialog alert = dialog.create();
		alert.show();
	}

	/**
	 * Sends the MediaStore URI kept in the field to one package through the intent the caller
	 * supplies, then closes the share dialog. shareDialog must already exist, or the dismiss call
	 * hits a null reference.
	 */
	final void shareVideoWithPackage(String packagename, String packageTitle,
			String title, String subject, final Uri shareUri, Intent shareIntent)
	{
		Date today = new Date();
		SimpleDateFormat dayFormat = new SimpleDateFormat("dd");
		SimpleDateFormat monthFormat = new SimpleDateFormat("MMMM");
		SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy");

		String day = dayFormat.format(today);
		String month = monthFormat.format(today);
		String year = yearFormat.format(today);

		// Title and subject get the date appended as "-<full month name> <two-digit
		// day>,<four-digit year>", so day 5 is written "05". Month and year names follow the
		// device's default locale here.
		final String shareTitle = getString(R.string.SHARE_VIDEO_TITLE) + "-"
				+ month + " " + day + "," + year;
		final String shareSubject = getString(R.string.SHARE_VIDEO_SUBJECT)
				+ "-" + month + " " + day + "," + year;
		final String shareBody = getString(R.string.SHARE_VIDEO_BODY);
		shareIntent.setType("video/mp4");
		// The stream is the field set when the share dialog opened, not the parameter
		shareIntent.putExtra(Intent.EXTRA_STREAM, this.shareUri);
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, shareSubject);
		// The body resource is parsed as HTML, so any tags in it arrive as styled text in
		// EXTRA_TEXT.
		shareIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(shareBody));
		shareIntent.putExtra(Intent.EXTRA_TITLE, shareTitle);
		shareIntent.setPackage(packagename);
		startActivity(shareIntent);
		shareDialog.dismiss();
	}

	final String[] listVideoFiles(String searchPath)
	{
		// Returns the names of the files in searchPath that VideoFileFilter accepts, in the
		// reverse of LastModifiedComparator's order, so the file that comparator ranks last comes
		// first.
		File videoDir = new File(searchPath);

		File[] files = videoDir.listFiles(new VideoFileFilter(this));
		Arrays.sort(files, new LastModifiedComparator(this));
		String[] names = new String[files.length];

		// Names are taken in reverse of the sorted order
		for (int i = 0; i < files.length; i++)
		{
			// With sorted files A, B, C, index 0 reads files[2], so the result is C, B, A.
			names[i] = files[files.length - i - 1].getName();
		}

		return names;
	}

	final String getDisplayName(String inputName)
	{
		// Removes ".mp4" wherever it occurs, then cuts any name longer than 14 characters to 14
		// plus "...". "clip_with_long_name.mp4" becomes "clip_with_long_name" (19 characters) and
		// is shown as "clip_with_long...". A name of exactly 14 characters is kept whole.
		String name = inputName.replace(".mp4", "");
		if (name.length() > 14)
		{
			return name.substring(0, 14) + "...";
		}
		else
		{
			return name;
		}
	}

	/**
	 * Asks the user to update an installed package, using the update message and an "Update
	 * <title>" heading; OK opens the store page and the other button cancels.
	 */
	final void showUpdateDialog(final String packageName, String packageTitle)
	{
		AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
		dialog.setMessage(String.format(
				getString(R.string.RUN_CHPLAY_MESSAGE_UPDATE), packageTitle));
		dialog.setTitle("Update " + packageTitle);
		dialog.setPositiveButton("OK", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				openPlayStore(packageName);
			}
		});
		dialog.setNegativeButton(
				getString(R.string.HISTORY_SCREEN_RUN_CHPLAY_DISSMISS),
				new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.cancel();
					}
				});
		AlertDialog alert = dialog.create();
		alert.show();
	}

	/**
	 * Shares the selected clip as a file URI to one package, with the date-stamped title and
	 * subject. It needs selectedFilePath, so the context menu must have run first. Unlike
	 * shareVideoWithPackage, it builds its own intent and leaves the share dialog open.
	 */
	final void shareToPackage(String packageName)
	{
		Date today = new Date();
		SimpleDateFormat dayFormat = new SimpleDateFormat("dd");
		SimpleDateFormat monthFormat = new SimpleDateFormat("MMMM");
		SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy");

		String day = dayFormat.format(today);
		String month = monthFormat.format(today);
		String year = yearFormat.format(today);

		final String shareTitle = getString(R.string.SHARE_VIDEO_TITLE) + "-"
				+ month + " " + day + "," + year;
		final String shareSubject = getString(R.string.SHARE_VIDEO_SUBJECT)
				+ "-" + month + " " + day + "," + year;
		final String shareBody = getString(R.string.SHARE_VIDEO_BODY);
		// Uri.fromFile gives a file-scheme URI for the absolute path of the chosen clip.
		final Uri fileUri = Uri.fromFile(new File(selectedFilePath));

		final Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("video/mp4");
		intent.putExtra(Intent.EXTRA_TITLE, shareTitle);
		intent.putExtra(Intent.EXTRA_SUBJECT, shareSubject);
		intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(shareBody));
		intent.putExtra(Intent.EXTRA_STREAM, fileUri);
		intent.setPackage(packageName);
		try
		{
			startActivity(intent);
		}
		catch (ActivityNotFoundException e)
		{
			// The toast is posted through runOnUiThread, so it is shown on the main thread
			// whichever thread reaches this catch.
			getActivity().runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					Toast.makeText(getActivity(),
							R.string.err_cannot_start_activity,
							Toast.LENGTH_LONG).show();
				}
			});
		}
	}

	/**
	 * Same share as shareToPackage with two differences: an analytics "ShareVideo" event tagged
	 * with appName is recorded first, and the date parts use Locale.US, so the month name is
	 * English whatever the device language.
	 */
	final void shareToPackageWithTracking(String packageName, String appName)
	{
		Date today = new Date();
		Analytics.trackEvent(getActivity(), "ShareVideo", appName, "1");
		SimpleDateFormat dayFormat = new SimpleDateFormat("dd", Locale.US);
		SimpleDateFormat monthFormat = new SimpleDateFormat("MMMM", Locale.US);
		SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy", Locale.US);

		String day = dayFormat.format(today);
		String month = monthFormat.format(today);
		String year = yearFormat.format(today);

		final String shareTitle = getString(R.string.SHARE_VIDEO_TITLE) + "-"
				+ month + " " + day + "," + year;
		final String shareSubject = getString(R.string.SHARE_VIDEO_SUBJECT)
				+ "-" + month + " " + day + "," + year;
		final String shareBody = getString(R.string.SHARE_VIDEO_BODY);
		final Uri fileUri = Uri.fromFile(new File(selectedFilePath));

		final Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("video/mp4");
		intent.putExtra(Intent.EXTRA_TITLE, shareTitle);
		intent.putExtra(Intent.EXTRA_SUBJECT, shareSubject);
		intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(shareBody));
		intent.putExtra(Intent.EXTRA_STREAM, fileUri);
		intent.setPackage(packageName);
		try
		{
			startActivity(intent);
		}
		catch (ActivityNotFoundException e)
		{
			getActivity().runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					Toast.makeText(getActivity(),
							R.string.err_cannot_start_activity,
							Toast.LENGTH_LONG).show();
				}
			});
		}
	}

	/**
	 * Opens the store listing for packageName, trying the market scheme first and falling back to
	 * the store's web page. The first try calls super.startActivity, so a missing handler throws
	 * into the catch instead of being absorbed by this class's own startActivity. The fallback
	 * goes through the override, which shows an error dialog if nothing handles the web address
	 * either.
	 */
	final void openPlayStore(String packageName)
	{
		try
		{
			super.startActivity(new Intent(Intent.ACTION_VIEW, Uri
					.parse("market://details?id=" + packageName)));
		}
		catch (ActivityNotFoundException anfe)
		{
			startActivity(new Intent(
					Intent.ACTION_VIEW,
					Uri.parse("http://play.google.com/store/apps/details?id="
							+ packageName)));
		}
	}

	/**
	 * Handles every click: the home buttons navigate back, each service button runs the install
	 * check and confirmation flow for its service, and the more button opens a generic share. The
	 * branches form one else-if chain on view identity, so one click leads to at most one action.
	 */
	@Override
	public void onClick(View v)
	{
		// Copy the share caption to the clipboard before any app share
		if (v == instagramButton || v == youtubeButton || v == facebookButton
				|| v == tumblrButton || v == gmailButton || v == googleButton
				|| v == skypeButton || v == dropboxButton)
		{
			// Runs for any service button before the install check, so the clipboard is set even
			// when the app turns out to be missing and the store dialog appears instead. What is
			// copied is the fixed history_share_dialog_content_copy resource rendered from HTML,
			// the same text the confirmation popup shows.
			clipboardManager = (ClipboardManager) getActivity()
					.getSystemService(getActivity().CLIPBOARD_SERVICE);
			String caption = videoFileNames[selectedIndex].replace(".mp4", "");
			clipboardManager.setText(Html
					.fromHtml(getString(R.string.history_share_dialog_content_copy)));
		}
		if (v == homeButton)
		{
			// Both the home icon and its background view go back, so a tap on either area works.
			goBackScreen();
		}
		else if (v == homeBgButton)
		{
			goBackScreen();
		}

		else if (v == instagramButton)
		{
			Logger.logInfo("share instagram", "share instagram");
			// Each service branch follows this pattern: check the install by package name, build a
			// confirmation popup, and start the share task only from its positive button. Because
			// the popup is cancelable and has no negative button, backing out just closes it.
			if (isAppInstalled("com.instagram.android"))
			{
				try
				{

					// The task is built before the popup but started only from the OK handler, so
					// dismissing the popup leaves it unstarted; a new one is built on every click.
					final InstagramShareTask instagramShare = new InstagramShareTask(
							this, this);
					String caption = videoFileNames[selectedIndex].replace(
							".mp4", "");
					AlertDialog.Builder builder = new AlertDialog.Builder(
							getActivity());
					builder.setCancelable(true);
					TextView titlename = new TextView(getActivity());
					titlename.setText(Html
							.fromHtml(getString(R.string.share_dilog_title_popup_copy)));

					// The custom title is a centered 18sp TextView with the HTML-parsed popup
					// title, used in place of the default dialog title.
					titlename.setGravity(Gravity.CENTER);
					titlename.setTextSize(18);

					builder.setCustomTitle(titlename);

					builder.setMessage(Html
							.fromHtml(getString(R.string.history_share_dialog_content_copy)));

					builder.setInverseBackgroundForced(true);

					builder.setPositiveButton(
							getString(R.string.share_dialog_content_pupup_ok),
							new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog,
										int which)
								{

									instagramShare.execute(new Void[0]);

								}
							});

					final AlertDialog alert = builder.create();
					alert.show();

				}
				catch (Exception e)
				{

					// Any exception while building the popup ends in a long toast that names the
					// service through the SHARE_VIDEO_FAIL format string, plus a printed stack
					// trace.
					Toast.makeText(
							getActivity(),
							String.format(
									getString(R.string.SHARE_VIDEO_FAIL),
									"Instagram"), Toast.LENGTH_LONG).show();
					e.printStackTrace();
				}
			}
			else
			{
				// The app is missing, so the user is offered its store page instead of a share.
				showNotInstalledDialog("com.instagram.android", "Instagram");
			}

		}

		else if (v == youtubeButton)
		{
			Logger.logInfo("share youtube", "share youtube");
			// Same confirmation flow as the first service; only the task class, the package
			// checked and the name in the failure toast differ.
			if (isAppInstalled("com.google.android.youtube"))
			{
				try
				{
					final YoutubeShareTask youtubeShare = new YoutubeShareTask(
							this, this);
					String caption = videoFileNames[selectedIndex].replace(
							".mp4", "");
					AlertDialog.Builder builder = new AlertDialog.Builder(
							getActivity());
					builder.setCancelable(true);
					TextView titlename = new TextView(getActivity());
					titlename.setText(Html
							.fromHtml(getString(R.string.share_dilog_title_popup_copy)));
					titlename.setGravity(Gravity.CENTER);
					titlename.setTextSize(18);

					builder.setCustomTitle(titlename);

					builder.setMessage(Html
							.fromHtml(getString(R.string.history_share_dialog_content_copy)));
					builder.setInverseBackgroundForced(true);

					builder.setPositiveButton(
							getString(R.string.share_dialog_content_pupup_ok),
							new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog,
										int which)
								{

									youtubeShare.execute(new Void[0]);

								}
							});

					final AlertDialog alert = builder.create();
					alert.show();
				}

				catch (Exception e)
				{

					Toast.makeText(
							getActivity(),
							String.format(
									getString(R.string.SHARE_VIDEO_FAIL),
									"Youtube"), Toast.LENGTH_LONG).show();
					e.printStackTrace();
				}
			}
			else
			{
				showNotInstalledDialog("com.google.android.youtube", "Youtube");
			}

		}
		else if (v == facebookButton)
		{
			Logger.logInfo("share Facebook", "share Facebook");
			// Same flow again, keyed on this service's package name and task class.
			if (isAppInstalled("com.facebook.katana"))

			{
				try
				{

					final FacebookShareTask facebookShare = new FacebookShareTask(
							this, this);
					String caption = videoFileNames[selectedIndex].replace(
							".mp4", "");
					AlertDialog.Builder builder = new AlertDialog.Builder(
							getActivity());
					builder.setCancelable(true);
					TextView titlename = new TextView(getActivity());
					titlename.setText(Html
							.fromHtml(getString(R.string.share_dilog_title_popup_copy)));
					titlename.setGravity(Gravity.CENTER);
					titlename.setTextSize(18);

					builder.setCustomTitle(titlename);

					builder.setMessage(Html
							.fromHtml(getString(R.string.history_share_dialog_content_copy)));
					builder.setInverseBackgroundForced(true);
					builder.setPositiveButton(
							getString(R.string.share_dialog_content_pupup_ok),
							new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog,
										int which)
								{

									facebookShare.execute(new Void[0]);

								}
							});

					final AlertDialog alert = builder.create();
					alert.show();
				}

				catch (Exception e)
				{

					Toast.makeText(
							getActivity(),
							String.format(
									getString(R.string.SHARE_VIDEO_FAIL),
									"Facebook"), Toast.LENGTH_LONG).show();
					e.printStackTrace();
				}

			}

			else
			{

				showNotInstalledDialog("com.facebook.katana", "Facebook");
			}
		}
		else if (v == gmailButton)
		{
			Logger.logInfo("share shareGmail", "share shareGmail");
			// Same flow again; the task class and the name in the failure toast are specific to
			// this branch.
			if (isAppInstalled("com.google.android.gm"))
			{
				try
				{
					final GmailShareTask gmailShare = new GmailShareTask(this,
							this);

					String caption = videoFileNames[selectedIndex].replace(
							".mp4", "");

					AlertDialog.Builder builder = new AlertDialog.Builder(
							getActivity());
					builder.setCancelable(true);
					TextView titlename = new TextView(getActivity());
					titlename.setText(Html
							.fromHtml(getString(R.string.share_dilog_title_popup_copy)));
					titlename.setGravity(Gravity.CENTER);
					titlename.setTextSize(18);

					builder.setCustomTitle(titlename);

					builder.setMessage(Html
							.fromHtml(getString(R.string.history_share_dialog_content_copy)));
					builder.setInverseBackgroundForced(true);
					builder.setPositiveButton(
							getString(R.string.share_dialog_content_pupup_ok),
							new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog,
										int which)
								{
									gmailShare.execute(new Void[0]);

								}
							});

					final AlertDialog alert = builder.create();
					alert.show();
				}

				catch (Exception e)
				{

					Toast.makeText(
							getActivity(),
							String.format(
									getString(R.string.SHARE_VIDEO_FAIL),
									"Gmail"), Toast.LENGTH_LONG).show();
					e.printStackTrace();
				}

			}

			else
			{

				showNotInstalledDialog("com.google.android.gm", "Gmail");
			}
		}

		else if (v == skypeButton)
		{
			Logger.logInfo("share Skype", "share Skype");
			// Same flow again for this branch's package and task.
			if (isAppInstalled("com.skype.raider"))
			{
				try
				{

					final SkypeShareTask skypeShare = new SkypeShareTask(this,
							this);
					String caption = videoFileNames[selectedIndex].replace(
							".mp4", "");
					AlertDialog.Builder builder = new AlertDialog.Builder(
							getActivity());
					builder.setCancelable(true);
					TextView titlename = new TextView(getActivity());
					titlename.setText(Html
							.fromHtml(getString(R.string.share_dilog_title_popup_copy)));
					titlename.setGravity(Gravity.CENTER);
					titlename.setTextSize(18);

					builder.setCustomTitle(titlename);

					builder.setMessage(Html
							.fromHtml(getString(R.string.history_share_dialog_content_copy)));
					builder.setInverseBackgroundForced(true);
					builder.setPositiveButton(
							getString(R.string.share_dialog_content_pupup_ok),
							new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog,
										int which)
								{

									skypeShare.execute(new Void[0]);

								}
							});

					final AlertDialog alert = builder.create();
					alert.show();
				}

				catch (Exception e)
				{

					Toast.makeText(
							getActivity(),
							String.format(
									getString(R.string.SHARE_VIDEO_FAIL),
									"Skype"), Toast.LENGTH_LONG).show();
					e.printStackTrace();
				}
			}

			else
			{

				showNotInstalledDialog("com.skype.raider", "Skype");
			}
		}

		else if (v == googleButton)
		{
			Logger.logInfo("share Google", "share Google");
			// Same flow again; the not-installed dialog for this branch is titled with a shorter
			// name than the failure toast uses.
			if (isAppInstalled("com.google.android.apps.plus"))
			{
				try
				{

					final GooglePlusShareTask googleplusShare = new GooglePlusShareTask(
							this, this);
					String caption = videoFileNames[selectedIndex].replace(
							".mp4", "");
					AlertDialog.Builder builder = new AlertDialog.Builder(
							getActivity());
					builder.setCancelable(true);
					TextView titlename = new TextView(getActivity());
					titlename.setText(Html
							.fromHtml(getString(R.string.share_dilog_title_popup_copy)));
					titlename.setGravity(Gravity.CENTER);
					titlename.setTextSize(18);

					builder.setCustomTitle(titlename);

					builder.setMessage(Html
							.fromHtml(getString(R.string.history_share_dialog_content_copy)));
					builder.setInverseBackgroundForced(true);
					builder.setPositiveButton(
							getString(R.string.share_dialog_content_pupup_ok),
							new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog,
										int which)
								{

									googleplusShare.execute(new Void[0]);

								}
							});

					final AlertDialog alert = builder.create();
					alert.show();
				}

				catch (Exception e)
				{

					Toast.makeText(
							getActivity(),
							String.format(
									getString(R.string.SHARE_VIDEO_FAIL),
									"Google+"), Toast.LENGTH_LONG).show();
					e.printStackTrace();
				}

			}

			else
			{

				showNotInstalledDialog("com.google.android.apps.plus", "Google");
			}
		}

		else if (v == tumblrButton)
		{
			Logger.logInfo("share Driver", "share Driver");
			// Same flow again, checked against the com.tumblr package.
			if (isAppInstalled("com.tumblr"))
			{
				try
				{

					final TumblrShareTask tumblrShare = new TumblrShareTask(
							this, this);
					String caption = videoFileNames[selectedIndex].replace(
							".mp4", "");
					AlertDialog.Builder builder = new AlertDialog.Builder(
							getActivity());
					builder.setCancelable(true);
					TextView titlename = new TextView(getActivity());
					titlename.setText(Html
							.fromHtml(getString(R.string.share_dilog_title_popup_copy)));

					titlename.setGravity(Gravity.CENTER);
					titlename.setTextSize(18);

					builder.setCustomTitle(titlename);

					builder.setMessage(Html
							.fromHtml(getString(R.string.history_share_dialog_content_copy)));
					builder.setInverseBackgroundForced(true);
					builder.setPositiveButton(
							getString(R.string.share_dialog_content_pupup_ok),
							new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog,
										int which)
								{

									tumblrShare.execute(new Void[0]);

								}
							});

					final AlertDialog alert = builder.create();
					alert.show();
				}

				catch (Exception e)
				{

					Toast.makeText(
							getActivity(),
							String.format(
									getString(R.string.SHARE_VIDEO_FAIL),
									"Tumblr"), Toast.LENGTH_LONG).show();
					e.printStackTrace();
				}

			}

			else
			{
				showNotInstalledDialog("com.tumblr", "Tumblr");
			}
		}
		else if (v == dropboxButton)
		{
			Logger.logInfo("share Dropbox", "share Dropbox");
			// Same flow for the last service button; after this only the generic more button
			// remains.
			if (isAppInstalled("com.dropbox.android"))
			{

				try
				{

					final DropboxShareTask dropboxShare = new DropboxShareTask(
							this, this);
					String caption = videoFileNames[selectedIndex].replace(
							".mp4", "");
					AlertDialog.Builder builder = new AlertDialog.Builder(
							getActivity());
					builder.setCancelable(true);
					TextView titlename = new TextView(getActivity());
					titlename.setText(Html
							.fromHtml(getString(R.string.share_dilog_title_popup_copy)));
					titlename.setGravity(Gravity.CENTER);
					titlename.setTextSize(18);

					builder.setCustomTitle(titlename);

					builder.setMessage(Html
							.fromHtml(getString(R.string.history_share_dialog_content_copy)));
					builder.setInverseBackgroundForced(true);
					builder.setPositiveButton(
							getString(R.string.share_dialog_content_pupup_ok),
							new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog,
										int which)
								{

									dropboxShare.execute(new Void[0]);

								}
							});

					final AlertDialog alert = builder.create();
					alert.show();
				}

				catch (Exception e)
				{

					Toast.makeText(
							getActivity(),
							String.format(
									getString(R.string.SHARE_VIDEO_FAIL),
									"Dropbox"), Toast.LENGTH_LONG).show();
					e.printStackTrace();
				}
			}

			else
			{

				showNotInstalledDialog("com.dropbox.android", "Dropbox");
			}
		}
		else if (v == showMoreButton)
		{
			// Generic share: no package is set, so Android lets the user pick any app that accepts
			// video/mp4, and the share dialog is closed after the launch. The launch goes through
			// this class's startActivity, which shows an error dialog instead of throwing when
			// nothing can handle it.
			Date today = new Date();
			SimpleDateFormat dayFormat = new SimpleDateFormat("dd");
			SimpleDateFormat monthFormat = new SimpleDateFormat("MMMM");
			SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy");

			String day = dayFormat.format(today);
			String month = monthFormat.format(today);
			String year = yearFormat.format(today);

			final String shareTitle = getString(R.string.SHARE_VIDEO_TITLE)
					+ "-" + month + " " + day + "," + year;
			final String shareSubject = getString(R.string.SHARE_VIDEO_SUBJECT)
					+ "-" + month + " " + day + "," + year;
			final String shareBody = getString(R.string.SHARE_VIDEO_BODY);
			final Uri moreshareUri = Uri.fromFile(new File(selectedFilePath));

			final Intent moreshareIntent = new Intent(Intent.ACTION_SEND);

			moreshareIntent.setType("video/mp4");

			moreshareIntent.putExtra(Intent.EXTRA_TITLE, shareTitle);
			moreshareIntent.putExtra(Intent.EXTRA_SUBJECT, shareSubject);
			moreshareIntent.putExtra(Intent.EXTRA_TEXT,
					Html.fromHtml(shareBody));
			moreshareIntent.putExtra(Intent.EXTRA_STREAM, moreshareUri);
			startActivity(moreshareIntent);

			shareDialog.dismiss();

		}

	}

	@Override
	protected void onContentViewCreated(Bundle savedInstanceState)
	{
		// Sets up the screen once its content view exists: records a screen view, applies the
		// asset font to two labels, starts LoadHistoryTask with this fragment, and binds the two
		// home views to onClick.
		Analytics.trackScreen(getActivity(), "HistoryScreen");
		noVideoText = (TextView) findViewById(R.id.txtNoVideo);
		titleTypeface = Typeface.createFromAsset(getActivity().getAssets(),
				"font/Raleway-Light.otf");
		noVideoText.setTypeface(titleTypeface);

		TextView txtTitle = (TextView) findViewById(R.id.txtHistory);
		txtTitle.setTypeface(titleTypeface);
		new LoadHistoryTask(this, this).execute(new Void[0]);

		homeButton = (ImageView) findViewById(R.id.btnHome);
		homeButton.setOnClickListener(this);
		homeBgButton = (ImageView) findViewById(R.id.btnHomeBg);
		homeBgButton.setOnClickListener(this);

	}

	@Override
	public boolean onContextItemSelected(MenuItem item)
	{

		// Built before any branch, so Play and every later share path read the same full path for
		// the selected clip.
		selectedFilePath = StoragePaths.picmotionDir + "/"
				+ videoFileNames[selectedIndex];

		// Entries are matched by title rather than by item id, because onCreateContextMenu gives
		// all four the long-pressed view's id. The method returns true in every case, so the
		// selection counts as handled even when no title matches.
		if (item.getTitle().equals(getString(R.string.HISTORY_SCREEN_MENUCONTEXT_PLAY)))
		{
			Intent intent = new Intent(Intent.ACTION_VIEW);
			File fileObject = new File(selectedFilePath);
			// MimeTypeMap takes the extension from the file URI string and maps it to a MIME type;
			// an ".mp4" name gives video/mp4, which the viewer intent is typed with.
			String extension = MimeTypeMap.getFileExtensionFromUrl(Uri
					.fromFile(fileObject).toString());
			String mimeType = MimeTypeMap.getSingleton()
					.getMimeTypeFromExtension(extension);

			intent.setDataAndType(Uri.fromFile(fileObject), mimeType);
			startActivity(intent);

		}

		else if (item.getTitle().equals(getString(R.string.HISTORY_SCREEN_MENUCONTEXT_SHARE)))
		{
			// Stores the bare path as a URI without a scheme; shareVideoWithPackage reads this
			// field, while the other share paths build file URIs from selectedFilePath.
			shareUri = Uri.parse(selectedFilePath);
			AlertDialog.Builder builder = new AlertDialog.Builder(
					getActivity());
			builder.setTitle("Share");

			LayoutInflater inflater = getActivity().getLayoutInflater();
			builder.setView(inflater.inflate(R.layout.history_dialog_share,
					null));

			builder.setCustomTitle(inflater.inflate(
					R.layout.history_dialog_title_bar, null));

			shareDialog = builder.create();
			// The dialog is shown before its buttons are looked up, because an AlertDialog's
			// inflated view is found through findViewById only once the dialog has been shown.
			shareDialog.show();

			// Each service button is fetched from the new dialog and bound to this fragment. The
			// fields are overwritten on every Share pick, so onClick compares against the current
			// dialog's views. A missing view throws inside the try and is printed, which leaves
			// the buttons after it unbound.
			try
			{
				youtubeButton = (ImageView) shareDialog
						.findViewById(R.id.shareYoutube);
				youtubeButton.setOnClickListener(this);

				instagramButton = (ImageView) shareDialog
						.findViewById(R.id.shareInstagram);
				instagramButton.setOnClickListener(this);
				facebookButton = (ImageView) shareDialog
						.findViewById(R.id.shareFacebook);
				facebookButton.setOnClickListener(this);

				gmailButton = (ImageView) shareDialog
						.findViewById(R.id.shareGmail);
				gmailButton.setOnClickListener(this);
				skypeButton = (ImageView) shareDialog
						.findViewById(R.id.shareSkype);
				skypeButton.setOnClickListener(this);
				googleButton = (ImageView) shareDialog
						.findViewById(R.id.shareGoogle);
				googleButton.setOnClickListener(this);

				tumblrButton = (ImageView) shareDialog
						.findViewById(R.id.shareTumblr);
				tumblrButton.setOnClickListener(this);
				dropboxButton = (ImageView) shareDialog
						.findViewById(R.id.shareDropbox);
				dropboxButton.setOnClickListener(this);
				showMoreButton = (ImageView) shareDialog
						.findViewById(R.id.btnShowMore);
				showMoreButton.setOnClickListener(this);

			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		else if (item.getTitle().equals(getString(R.string.HISTORY_SCREEN_MENUCONTEXT_RENAME)))
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(
					getActivity());
			builder.setTitle("Rename");

			LayoutInflater inflater = getActivity().getLayoutInflater();
			builder.setView(inflater.inflate(R.layout.history_dialog_rename,
					null));

			final AlertDialog dialog = builder.create();
			dialog.show();

			final EditText myInput = ((EditText) dialog
					.findViewById(R.id.myInput));

			final TextView errorMes = ((TextView) dialog
					.findViewById(R.id.errorMes));

			myInput.requestFocus();
			// The keyboard request waits 200 ms so that it happens after the dialog is on screen
			// and the field has focus.
			myInput.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					InputMethodManager imm = (InputMethodManager) getActivity()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.showSoftInput(myInput,
							InputMethodManager.SHOW_IMPLICIT);
				}
			}, 200);

			// Prefills the current name without ".mp4" and selects all of it, so typing replaces
			// the whole name. RenameClickListener receives the field, the error label and the
			// dialog.
			myInput.setText(videoFileNames[selectedIndex].replace(".mp4", ""));
			myInput.setFocusable(true);
			myInput.setSelectAllOnFocus(true);
			myInput.selectAll();

			((Button) dialog.findViewById(R.id.btnOk))
					.setOnClickListener(new RenameClickListener(this, myInput, errorMes, dialog));

			((Button) dialog.findViewById(R.id.btnCancel))
					.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							// Cancel only closes the dialog; the typed name is discarded.
							dialog.dismiss();
						}
					});

		}
		else if (item.getTitle().equals(getString(R.string.HISTORY_SCREEN_MENUCONTEXT_DELETE)))
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(
					getActivity());

			builder.setCancelable(true);

			builder.setTitle(getString(R.string.HISTORY_SCREEN_DELETE_DIALOG_TITLE));
			// The message is the prefix, a space, the full file name including its extension, and
			// the footer resource, joined with no space added before the footer.
			builder.setMessage(getString(R.string.HISTORY_SCREEN_DELETE_DIALOG_MESSAGE)+" "
					+ videoFileNames[selectedIndex]
					+ getResources().getString(
							R.string.HISTORY_SCREEN_DELETE_DIALOG_MESSAGE_FOOTER));

			builder.setInverseBackgroundForced(true);
			// Yes hands off to DeleteConfirmListener with this fragment; No only cancels the
			// dialog.
			builder.setPositiveButton("Yes", new DeleteConfirmListener(this));
			builder.setNegativeButton("No", new DialogInterface.OnClickListener()
			{

				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.cancel();

				}
			});
			AlertDialog alert = builder.create();
			alert.show();

		}
		return true;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		// Adds four entries in the fixed order Play, Share, Rename, Delete, each in its own group
		// with order 0 to 3, and all carrying the long-pressed view's id.
		menu.setHeaderTitle(getString(R.string.HISTORY_SCREEN_MENUCONTEXT_TITLE));

		menu.add(0, v.getId(), 0, getString(R.string.HISTORY_SCREEN_MENUCONTEXT_PLAY));
		menu.add(1, v.getId(), 1, getString(R.string.HISTORY_SCREEN_MENUCONTEXT_SHARE));
		menu.add(2, v.getId(), 2, getString(R.string.HISTORY_SCREEN_MENUCONTEXT_RENAME));
		menu.add(3, v.getId(), 3, getString(R.string.HISTORY_SCREEN_MENUCONTEXT_DELETE));
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Closes progressDialog if it is still up when the screen resumes, so it does not linger
		// after the user comes back.
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
	}

	private boolean isAppInstalled(String uri)
	{
		// Reports whether a package is installed by asking the PackageManager for its application
		// info. A missing package throws NameNotFoundException, and any exception here counts as
		// not installed.
		boolean app_installed = false;
		try
		{
			PackageManager pm = getActivity().getPackageManager();
			pm.getApplicationInfo(uri, 0);
			app_installed = true;
		}
		catch (Exception e)
		{
			app_installed = false;
		}
		return app_installed;
	}

	final boolean isValidFileName(String newFileName)
	{
		// Accepts 1 to 20 characters, each a letter, digit, underscore or hyphen. "my_clip-2"
		// passes; "my clip" fails on the space, and an empty or 21-character name fails on length.
		Pattern file_name = Pattern.compile("^[a-zA-Z0-9_-]{1,20}$");
		if (file_name.matcher(newFileName).matches())
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Wraps every startActivity call made on this fragment: if no activity handles the intent, an
	 * alert with the app name and a cannot-start message is shown and the exception does not reach
	 * the caller. Only openPlayStore's first try bypasses it, by calling super directly.
	 */
	@Override
	public void startActivity(Intent intent)
	{
		try
		{
			super.startActivity(intent);
		}
		catch (ActivityNotFoundException anf)
		{
			new AlertDialog.Builder(getActivity())
					.setTitle(R.string.app_name)
					.setMessage(R.string.err_cannot_start_activity)
					.setPositiveButton(R.string.ok, null).create().show();
		}
	}

}
