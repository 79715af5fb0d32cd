/*
 * Presents a dialog of app icons that sends a finished video file to a chosen app, or to any app
 * through the system share sheet. onCreate inflates the layout, wires each icon to onClick and
 * puts a caption on the clipboard. The caption is either the draft's music file name or a
 * "recorded" text. For an installed target, onClick first shows a confirmation popup; its OK
 * button runs a ManagedAsyncTask whose preExecute swaps this dialog for a progress dialog and
 * whose doInBackground fires an ACTION_SEND intent limited to that package. For a missing app,
 * onClick instead offers the store page.
 */
package solrivo.picmotion;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore.Video;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import solrivo.picmotion.base.MainActivity;
import solrivo.picmotion.data.BgMusic;
import solrivo.picmotion.data.VideoDraft;

public class ShareVideoDialog extends AlertDialog implements View.OnClickListener {
	/**
	 * Each icon is looked up in onCreate and matched in onClick by reference equality. An icon
	 * whose field stays null can never equal a clicked view, so its branch cannot run.
	 */
	private ImageView shareYoutube, shareFacebook, btnShowMore, shareInstagram, shareGmail, shareSkype, shareGoogle, shareTumblr, shareDropbox;
	/**
	 * Absolute path of the video; it becomes a file uri in shareVideo and the show-more branch,
	 * and the MediaStore DATA column in getUri.
	 */
	private String mVideoFile;
	private boolean isShare;
	/**
	 * Created by getUri and then filled and launched by doShareVideo, so getUri has to run first
	 * on the same instance.
	 */
	private Intent sharingIntent;
	/**
	 * MediaStore row uri returned by getUri's insert; doShareVideo reads this field, not its own
	 * uri parameter, as the EXTRA_STREAM.
	 */
	private Uri uriShare;
	private ClipboardManager clipbardManager;
	/**
	 * Message body of the confirmation popup. onCreate assigns it only when the draft has no
	 * music; otherwise it keeps the empty initial value.
	 */
	private String contentCopyPopup = "";
	/**
	 * Caption text placed on the clipboard. It may contain HTML, since it always passes through
	 * Html.fromHtml before use.
	 */
	private String contentCopy = "";
	private String fileName = "";
	/**
	 * Reassigned by whichever task's preExecute runs last. The worker-thread catch in the first
	 * app branch reads it to close the spinner.
	 */
	private ProgressDialog progressShare;
	/**
	 * Bound to the looper of the thread that constructs the dialog, so runOnUiThread posts land on
	 * that thread.
	 */
	private Handler mHandler = new Handler();
	private VideoDraft mDraft;

	private VideoDraft getVideoDraft() {
		return mDraft;
	}
	
	/**
	 * Only stores the path and draft; views, listeners and clipboard text are not set up until
	 * onCreate.
	 */
	public ShareVideoDialog(Context context, String videoFile, VideoDraft draft) {
		super(context);
		mVideoFile = videoFile;
		mDraft = draft;
	}

	@Override
	@SuppressLint("InflateParams")
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		Context context = getContext();
		LayoutInflater inflater = LayoutInflater.from(context);

		// Inflated with a null parent because the dialog has no parent view yet; the InflateParams
		// suppression above covers exactly this call.
		View view = inflater.inflate(R.layout.history_dialog_share, null);
		setContentView(view);
		View viewTitle = inflater.inflate(R.layout.history_dialog_title_bar, null);
		setCustomTitle(viewTitle);


		shareYoutube = (ImageView) findViewById(R.id.shareYoutube);
		shareYoutube.setOnClickListener(this);

		shareInstagram = (ImageView) findViewById(R.id.shareInstagram);
		shareInstagram.setOnClickListener(this);

		shareFacebook = (ImageView) findViewById(R.id.shareFacebook);
		shareFacebook.setOnClickListener(this);

		shareGmail = (ImageView) findViewById(R.id.shareGmail);
		shareGmail.setOnClickListener(this);

		shareSkype = (ImageView) findViewById(R.id.shareSkype);
		shareSkype.setOnClickListener(this);

		shareGoogle = (ImageView) findViewById(R.id.shareGoogle);
		shareGoogle.setOnClickListener(this);

		shareTumblr = (ImageView) findViewById(R.id.shareTumblr);
		shareTumblr.setOnClickListener(this);

		shareDropbox = (ImageView) findViewById(R.id.shareDropbox);
		shareDropbox.setOnClickListener(this);

		// The clipboard service is fetched once here and reused for both setText calls in this
		// method.
		clipbardManager = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
		clipbardManager.setText(Html.fromHtml(contentCopy));

		// Three cases pick the caption. Music present and flagged as music gives a formatted
		// string with the file name. Music present but not flagged gives the record text. No music
		// at all gives the record text and also sets the popup text.
		BgMusic bgMusic = getVideoDraft().getMusic();
		if (bgMusic != null) {
			String path = bgMusic.getMusicPath();
			if (bgMusic.isMusic()) {
				// Takes the file name without its extension, so "/music/song.mp3" gives "song",
				// and "/music/song" gives "song".
				int nameStart = path.lastIndexOf("/") + 1, nameEnd = path.lastIndexOf(".");
				// When the last dot sits in a directory rather than the name, the end falls back
				// to the full length. For "/a.b/song", lastIndexOf(".") is 2 and nameStart is 5,
				// so 2 < 5 and the result is "song".
				fileName = path.substring(nameStart, nameEnd >= nameStart ? nameEnd : path.length());
				// The resource string is used as a format pattern with the file name as its single
				// argument.
				contentCopy = String.format(getContext().getString(R.string.share_dialog_content_copy), fileName);
			} else {
				fileName = "";
				contentCopy = getContext().getString(R.string.share_dialog_content_copy_record);
			}
		} else {
			fileName = "";
			contentCopyPopup = getContext().getString(R.string.share_dialog_content_popup_copy_record);
			contentCopy = getContext().getString(R.string.share_dialog_content_copy_record);
		}
		// Stores the caption chosen above. Html.fromHtml turns any markup in it into styled text,
		// so tags are not pasted literally.
		clipbardManager.setText(Html.fromHtml(contentCopy));

	}

	/**
	 * Answers whether a package is installed by asking PackageManager for its info; a
	 * NameNotFoundException means the package is absent.
	 */
	private boolean appInstalledOrNot(String uri) {
		PackageManager pm = getContext().getPackageManager();
		boolean app_installed = false;
		try {
			// Only the throw or no-throw outcome matters here; the returned PackageInfo is
			// discarded.
			pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
			app_installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			app_installed = false;
		}
		return app_installed;
	}

	@Override
	public void onClick(View v) {
		// One handler serves every icon. Each app branch follows the same pattern: check
		// installation, build a deferred task, show a confirmation popup whose OK starts it, or
		// else offer the store. The app branches differ only in package name, label and how the
		// worker reacts to errors.
		if (v == shareInstagram) {
			Log.i("share instagram", "share instagram");
			// This try also encloses the installation check and the store prompt, so an exception
			// in either shows the failure toast for this app.
			try {
				if (appInstalledOrNot("com.instagram.android")) {
					// The task is only constructed here. Nothing runs until the popup's OK button
					// calls execute, so cancelling the popup leaves the share dialog open. The
					// cast requires the dialog's context to be a MainActivity; a failed cast is
					// caught below and reported with the failure toast.
					final ManagedAsyncTask<Void, Void, Void> shareTask = new ManagedAsyncTask<Void, Void, Void>(
							(MainActivity) getContext()) {

						@Override
						protected void preExecute() {
							// Closes this share dialog before the spinner appears, so only the
							// progress dialog stays on screen while the intent is sent.
							dismiss();
							progressShare = ProgressDialog.show(getContext(), getContext().getString(R.string.sendVideo) + " " + "Instagram", "Loading...", true);

							// On the platform Dialog, setCanceledOnTouchOutside(true) also turns
							// cancelability back on. The net effect is that the spinner can be
							// cancelled, and cancelling it calls MainActivity.goBack.
							progressShare.setCancelable(false);
							progressShare.setCanceledOnTouchOutside(true);
							progressShare.setOnCancelListener(new OnCancelListener() {
								public void onCancel(DialogInterface dialog) {
									((MainActivity) getContext()).goBack();
								}
							});
						}

						@Override
						protected Void doInBackground(Void... params) {
							try {
								// Runs off the UI thread. Any exception from building or starting
								// the intent is caught here: the spinner is dismissed and an
								// "update the app" prompt is posted to the handler's thread.
								shareVideo("com.instagram.android", "instagram");
							} catch (Exception e) {
								if (progressShare != null && progressShare.isShowing()) {
									progressShare.dismiss();
								}
								// Dialogs must be created on a looper thread, so the update prompt
								// goes through mHandler rather than being shown directly from the
								// worker.
								runOnUiThread(new Runnable() {
									public void run() {
										showDialogRunChPlayUpdate("com.instagram.android", "Instagram");
									}
								});
							}
							return null;
						}

						@Override
						protected void postExecute(Void result) {

						}
					};

					// The confirmation popup is cancelable, so dismissing it with back or an
					// outside touch drops the share entirely; only the positive button starts the
					// task.
					AlertDialog.Builder dlgAlert = new AlertDialog.Builder(getContext());

					dlgAlert.setCancelable(true);
					TextView tvTitle = new TextView(getContext());
					tvTitle.setText(Html.fromHtml(getContext().getString(R.string.share_dilog_title_popup_copy)));
					// CENTER_HORIZONTAL and CENTER_VERTICAL occupy separate bits, so adding them
					// gives the same value as OR-ing them, which is Gravity.CENTER.
					tvTitle.setGravity(Gravity.CENTER_HORIZONTAL + Gravity.CENTER_VERTICAL);
					tvTitle.setTextSize(18.0f);
					dlgAlert.setCustomTitle(tvTitle);

					// String.format with no arguments treats the popup text as a pattern, so a
					// literal percent sign in that text would have to be written as %%.
					dlgAlert.setMessage(Html.fromHtml(String.format(contentCopyPopup)));
					dlgAlert.setInverseBackgroundForced(true);
					dlgAlert.setPositiveButton(getContext().getString(R.string.share_dialog_content_pupup_ok), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Starts the deferred task: preExecute swaps dialogs, then
							// doInBackground sends the intent.
							shareTask.execute();

						}
					});
					AlertDialog alertDialog = dlgAlert.create();
					alertDialog.show();

				} else {
					// Target app missing: instead of sharing, the user is offered its store page.
					showDialogRunChPlay("com.instagram.android", "Instagram");
				}
			} catch (Exception ex) {
				// SHARE_VIDEO_FAIL is a format string receiving the app label, for example
				// "Instagram".
				Toast.makeText(getContext(), String.format(getContext().getString(R.string.SHARE_VIDEO_FAIL), "Instagram"), Toast.LENGTH_LONG).show();
				ex.printStackTrace();
			}
		} else if (v == shareYoutube) {
			Log.i("share youtube", "share youtube");
			// In this and the later app branches, the try sits inside the installation check, so
			// only failures while building the task or popup reach the toast.
			if (appInstalledOrNot("com.google.android.youtube")) {
				try {
					final ManagedAsyncTask<Void, Void, Void> shareTask = new ManagedAsyncTask<Void, Void, Void>(
							(MainActivity) getContext()) {

						@Override
						protected void preExecute() {
							dismiss();
							progressShare = ProgressDialog.show(getContext(), getContext().getString(R.string.sendVideo) + " " + "Youtube", "Loading...", true);

							progressShare.setCancelable(false);
							progressShare.setCanceledOnTouchOutside(true);
							progressShare.setOnCancelListener(new OnCancelListener() {
								public void onCancel(DialogInterface dialog) {
									((MainActivity) getContext()).goBack();
								}
							});
						}

						@Override
						protected Void doInBackground(Void... params) {
							// The only branch that goes through MediaStore. getUri must finish
							// before doShareVideo, because doShareVideo reads the uriShare and
							// sharingIntent fields that getUri writes.
							getUri();
							// The three empty strings and the uri and intent arguments are passed
							// positionally, but doShareVideo builds its texts and stream from
							// resources and fields instead.
							doShareVideo("com.google.android.youtube", "", "", "", uriShare, sharingIntent, "youtube");
							return null;
						}

						@Override
						protected void postExecute(Void result) {
						}
					};

					AlertDialog.Builder dlgAlert = new AlertDialog.Builder(getContext());

					dlgAlert.setCancelable(true);

					TextView tvTitle = new TextView(getContext());
					tvTitle.setText(Html.fromHtml(getContext().getString(R.string.share_dilog_title_popup_copy)));
					tvTitle.setGravity(Gravity.CENTER_HORIZONTAL + Gravity.CENTER_VERTICAL);
					tvTitle.setTextSize(18.0f);
					dlgAlert.setCustomTitle(tvTitle);

					dlgAlert.setMessage(Html.fromHtml(String.format(contentCopyPopup)));
					dlgAlert.setInverseBackgroundForced(true);
					dlgAlert.setPositiveButton(getContext().getString(R.string.share_dialog_content_pupup_ok), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							shareTask.execute();
						}
					});
					AlertDialog alertDialog = dlgAlert.create();
					alertDialog.show();
				} catch (Exception ex) {
					Toast.makeText(getContext(), String.format(getContext().getString(R.string.SHARE_VIDEO_FAIL), "Youtube"), Toast.LENGTH_LONG).show();
					ex.printStackTrace();
				}
			} else {
				showDialogRunChPlay("com.google.android.youtube", "Youtube");
			}
		} else if (v == shareFacebook) {
			Log.i("share Facebook", "share Facebook");
			if (appInstalledOrNot("com.facebook.katana")) {
				try {
					final ManagedAsyncTask<Void, Void, Void> shareTask = new ManagedAsyncTask<Void, Void, Void>(
							(MainActivity) getContext()) {

						@Override
						protected void preExecute() {
							dismiss();
							progressShare = ProgressDialog.show(getContext(), getContext().getString(R.string.sendVideo) + " " + "Facebook", "Loading...", true);

							progressShare.setCancelable(false);
							progressShare.setCanceledOnTouchOutside(true);
							progressShare.setOnCancelListener(new OnCancelListener() {
								public void onCancel(DialogInterface dialog) {
									((MainActivity) getContext()).goBack();
								}
							});
						}

						@Override
						protected Void doInBackground(Void... params) {
							// Unlike the first and the Tumblr branches, this worker has no catch
							// of its own. Only ActivityNotFoundException is handled, inside
							// shareVideo, and anything else leaves doInBackground.
							shareVideo("com.facebook.katana", "facebook");
							return null;
						}

						@Override
						protected void postExecute(Void result) {
						}
					};

					AlertDialog.Builder dlgAlert = new AlertDialog.Builder(getContext());

					dlgAlert.setCancelable(true);

					TextView tvTitle = new TextView(getContext());
					tvTitle.setText(Html.fromHtml(getContext().getString(R.string.share_dilog_title_popup_copy)));
					tvTitle.setGravity(Gravity.CENTER_HORIZONTAL + Gravity.CENTER_VERTICAL);
					tvTitle.setTextSize(18.0f);
					dlgAlert.setCustomTitle(tvTitle);

					dlgAlert.setMessage(Html.fromHtml(String.format(contentCopyPopup)));
					dlgAlert.setInverseBackgroundForced(true);
					dlgAlert.setPositiveButton(getContext().getString(R.string.share_dialog_content_pupup_ok), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							shareTask.execute();
						}
					});
					AlertDialog alertDialog = dlgAlert.create();
					alertDialog.show();
				} catch (Exception ex) {
					Toast.makeText(getContext(), String.format(getContext().getString(R.string.SHARE_VIDEO_FAIL), "Facebook"), Toast.LENGTH_LONG).show();
					ex.printStackTrace();
				}
			} else {
				showDialogRunChPlay("com.facebook.katana", "Facebook");
			}
		} else if (v == shareGmail) {

			Log.i("share shareGmail", "share shareGmail");
			if (appInstalledOrNot("com.google.android.gm")) {

				try {
					final ManagedAsyncTask<Void, Void, Void> shareTask = new ManagedAsyncTask<Void, Void, Void>(
							(MainActivity) getContext()) {

						@Override
						protected void preExecute() {
							dismiss();
							progressShare = ProgressDialog.show(getContext(), getContext().getString(R.string.sendVideo) + " " + "Gmail", "Loading...", true);

							progressShare.setCancelable(false);
							progressShare.setCanceledOnTouchOutside(true);
							progressShare.setOnCancelListener(new OnCancelListener() {
								public void onCancel(DialogInterface dialog) {
									((MainActivity) getContext()).goBack();
								}
							});
						}

						@Override
						protected Void doInBackground(Void... params) {
							shareVideo("com.google.android.gm", "gmail");
							return null;
						}

						@Override
						protected void postExecute(Void result) {
						}
					};

					AlertDialog.Builder dlgAlert = new AlertDialog.Builder(getContext());

					dlgAlert.setCancelable(true);

					TextView tvTitle = new TextView(getContext());
					tvTitle.setText(Html.fromHtml(getContext().getString(R.string.share_dilog_title_popup_copy)));
					tvTitle.setGravity(Gravity.CENTER_HORIZONTAL + Gravity.CENTER_VERTICAL);
					tvTitle.setTextSize(18.0f);
					dlgAlert.setCustomTitle(tvTitle);

					dlgAlert.setMessage(Html.fromHtml(String.format(contentCopyPopup)));
					dlgAlert.setInverseBackgroundForced(true);
					dlgAlert.setPositiveButton(getContext().getString(R.string.share_dialog_content_pupup_ok), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							shareTask.execute();
						}
					});
					AlertDialog alertDialog = dlgAlert.create();

					alertDialog.show();
				} catch (Exception ex) {
					Toast.makeText(getContext(), String.format(getContext().getString(R.string.SHARE_VIDEO_FAIL), "Gmail"), Toast.LENGTH_LONG).show();
					ex.printStackTrace();
				}
			} else {
				showDialogRunChPlay("com.google.android.gm", "Gmail");

			}
		} else if (v == shareSkype) {
			Log.i("share Skype", "share Skype");
			if (appInstalledOrNot("com.skype.raider")) {

				try {
					final ManagedAsyncTask<Void, Void, Void> shareTask = new ManagedAsyncTask<Void, Void, Void>(
							(MainActivity) getContext()) {

						@Override
						protected void preExecute() {
							dismiss();
							progressShare = ProgressDialog.show(getContext(), getContext().getString(R.string.sendVideo) + " " + "Skype", "Loading...", true);

							progressShare.setCancelable(false);
							progressShare.setCanceledOnTouchOutside(true);
							progressShare.setOnCancelListener(new OnCancelListener() {
								public void onCancel(DialogInterface dialog) {
									((MainActivity) getContext()).goBack();
								}
							});
						}

						@Override
						protected Void doInBackground(Void... params) {
							shareVideo("com.skype.raider", "skype");
							return null;
						}

						@Override
						protected void postExecute(Void result) {
						}
					};

					AlertDialog.Builder dlgAlert = new AlertDialog.Builder(getContext());

					dlgAlert.setCancelable(true);

					TextView tvTitle = new TextView(getContext());
					tvTitle.setText(Html.fromHtml(getContext().getString(R.string.share_dilog_title_popup_copy)));
					tvTitle.setGravity(Gravity.CENTER_HORIZONTAL + Gravity.CENTER_VERTICAL);
					tvTitle.setTextSize(18.0f);
					dlgAlert.setCustomTitle(tvTitle);

					dlgAlert.setMessage(Html.fromHtml(String.format(contentCopyPopup)));
					dlgAlert.setInverseBackgroundForced(true);
					dlgAlert.setPositiveButton(getContext().getString(R.string.share_dialog_content_pupup_ok), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							shareTask.execute();
						}
					});
					AlertDialog alertDialog = dlgAlert.create();

					alertDialog.show();
				} catch (Exception ex) {
					Toast.makeText(getContext(), String.format(getContext().getString(R.string.SHARE_VIDEO_FAIL), "Skype"), Toast.LENGTH_LONG).show();
					ex.printStackTrace();
				}
			} else {
				showDialogRunChPlay("com.skype.raider", "Skype");

			}
		} else if (v == shareGoogle) {
			Log.i("share Google", "share Google");
			if (appInstalledOrNot("com.google.android.apps.plus")) {

				try {

					final ManagedAsyncTask<Void, Void, Void> shareTask = new ManagedAsyncTask<Void, Void, Void>(
							(MainActivity) getContext()) {

						@Override
						protected void preExecute() {
							dismiss();
							progressShare = ProgressDialog.show(getContext(), getContext().getString(R.string.sendVideo) + " " + "Google+", "Loading...", true);

							progressShare.setCancelable(false);
							progressShare.setCanceledOnTouchOutside(true);
							progressShare.setOnCancelListener(new OnCancelListener() {
								public void onCancel(DialogInterface dialog) {
									((MainActivity) getContext()).goBack();
								}
							});
						}

						@Override
						protected Void doInBackground(Void... params) {
							shareVideo("com.google.android.apps.plus", "google");
							return null;
						}

						@Override
						protected void postExecute(Void result) {
						}
					};

					AlertDialog.Builder dlgAlert = new AlertDialog.Builder(getContext());

					dlgAlert.setCancelable(true);

					TextView tvTitle = new TextView(getContext());
					tvTitle.setText(Html.fromHtml(getContext().getString(R.string.share_dilog_title_popup_copy)));
					tvTitle.setGravity(Gravity.CENTER_HORIZONTAL + Gravity.CENTER_VERTICAL);
					tvTitle.setTextSize(18.0f);
					dlgAlert.setCustomTitle(tvTitle);

					dlgAlert.setMessage(Html.fromHtml(String.format(contentCopyPopup)));
					dlgAlert.setInverseBackgroundForced(true);
					dlgAlert.setPositiveButton(getContext().getString(R.string.share_dialog_content_pupup_ok), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							shareTask.execute();
						}
					});
					AlertDialog alertDialog = dlgAlert.create();

					alertDialog.show();
				} catch (Exception ex) {
					Toast.makeText(getContext(), String.format(getContext().getString(R.string.SHARE_VIDEO_FAIL), "Google+"), Toast.LENGTH_LONG).show();
					ex.printStackTrace();
				}
			} else {
				showDialogRunChPlay("com.google.android.apps.plus", "Google");
			}
		} else if (v == shareTumblr) {

			Log.i("share Driver", "share Driver");
			if (appInstalledOrNot("com.tumblr")) {

				try {
					final ManagedAsyncTask<Void, Void, Void> shareTask = new ManagedAsyncTask<Void, Void, Void>(
							(MainActivity) getContext()) {

						@Override
						protected void preExecute() {
							dismiss();
							progressShare = ProgressDialog.show(getContext(), getContext().getString(R.string.sendVideo) + " " + "Tumblr", "Loading...", true);

							progressShare.setCancelable(false);
							progressShare.setCanceledOnTouchOutside(true);
							progressShare.setOnCancelListener(new OnCancelListener() {
								public void onCancel(DialogInterface dialog) {
									((MainActivity) getContext()).goBack();
								}
							});
						}

						@Override
						protected Void doInBackground(Void... params) {
							try {
								// The analytics event name passed here is "driver", and the catch
								// below posts a plain toast rather than the update dialog used in
								// the first branch.
								shareVideo("com.tumblr", "driver");
							} catch (Exception ex) {
								ex.printStackTrace();
								Log.e("Error", ex.toString());
								runOnUiThread(new Runnable() {
									public void run() {
										Toast.makeText(getContext(), " You should update Drive app to share video! ", Toast.LENGTH_LONG).show();
									}
								});
							}
							return null;
						}

						@Override
						protected void postExecute(Void result) {
						}
					};

					AlertDialog.Builder dlgAlert = new AlertDialog.Builder(getContext());

					dlgAlert.setCancelable(true);

					TextView tvTitle = new TextView(getContext());
					tvTitle.setText(Html.fromHtml(getContext().getString(R.string.share_dilog_title_popup_copy)));
					tvTitle.setGravity(Gravity.CENTER_HORIZONTAL + Gravity.CENTER_VERTICAL);
					tvTitle.setTextSize(18.0f);
					dlgAlert.setCustomTitle(tvTitle);

					dlgAlert.setMessage(Html.fromHtml(String.format(contentCopyPopup)));
					dlgAlert.setInverseBackgroundForced(true);
					dlgAlert.setPositiveButton(getContext().getString(R.string.share_dialog_content_pupup_ok), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							shareTask.execute();
						}
					});
					AlertDialog alertDialog = dlgAlert.create();

					alertDialog.show();
				} catch (Exception ex) {
					Toast.makeText(getContext(), String.format(getContext().getString(R.string.SHARE_VIDEO_FAIL), "Tumblr"), Toast.LENGTH_LONG).show();
					ex.printStackTrace();
				}
			} else {
				showDialogRunChPlay("com.tumblr", "Tumblr");

			}
		} else if (v == shareDropbox) {
			Log.i("share Dropbox", "share Dropbox");
			if (appInstalledOrNot("com.dropbox.android")) {

				try {
					final ManagedAsyncTask<Void, Void, Void> shareTask = new ManagedAsyncTask<Void, Void, Void>(
							(MainActivity) getContext()) {

						@Override
						protected void preExecute() {
							dismiss();
							progressShare = ProgressDialog.show(getContext(), getContext().getString(R.string.sendVideo) + " " + "Dropbox", "Loading...", true);

							progressShare.setCancelable(false);
							progressShare.setCanceledOnTouchOutside(true);
							progressShare.setOnCancelListener(new OnCancelListener() {
								public void onCancel(DialogInterface dialog) {
									((MainActivity) getContext()).goBack();
								}
							});
						}

						@Override
						protected Void doInBackground(Void... params) {
							shareVideo("com.dropbox.android", "dropbox");
							return null;
						}

						@Override
						protected void postExecute(Void result) {
						}
					};

					AlertDialog.Builder dlgAlert = new AlertDialog.Builder(getContext());

					dlgAlert.setCancelable(true);

					TextView tvTitle = new TextView(getContext());
					tvTitle.setText(Html.fromHtml(getContext().getString(R.string.share_dilog_title_popup_copy)));
					tvTitle.setGravity(Gravity.CENTER_HORIZONTAL + Gravity.CENTER_VERTICAL);
					tvTitle.setTextSize(18.0f);
					dlgAlert.setCustomTitle(tvTitle);

					dlgAlert.setMessage(Html.fromHtml(String.format(contentCopyPopup)));
					dlgAlert.setInverseBackgroundForced(true);
					dlgAlert.setPositiveButton(getContext().getString(R.string.share_dialog_content_pupup_ok), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							shareTask.execute();
						}
					});
					AlertDialog alertDialog = dlgAlert.create();

					alertDialog.show();
				} catch (Exception ex) {
					Toast.makeText(getContext(), String.format(getContext().getString(R.string.SHARE_VIDEO_FAIL), "Dropbox"), Toast.LENGTH_LONG).show();
					ex.printStackTrace();
				}
			} else {
				showDialogRunChPlay("com.dropbox.android", "Dropbox");

			}
		} else if (v == btnShowMore) {
			// The show-more path skips the installation check, popup and background task. It
			// builds the same ACTION_SEND intent as shareVideo on the UI thread, but without
			// setPackage, so the system lets the user pick any app that accepts video/mp4.
			Analytics.trackEvent(getContext(), "ShareVideo", "Mores", "1");
			isShare = true;
			Date d = new Date();
			// Day, full month name and year are formatted separately in Locale.US, so the month
			// stays English whatever the device language.
			CharSequence s = new SimpleDateFormat("dd", Locale.US).format(d);
			CharSequence s1 = new SimpleDateFormat("MMMM", Locale.US).format(d);
			CharSequence s2 = new SimpleDateFormat("yyyy", Locale.US).format(d);

			// Produces the title text, then "-", the month name, a space, the two-digit day, a
			// comma and the four-digit year; the subject follows the same pattern.
			String sharingTitle = getContext().getString(R.string.SHARE_VIDEO_TITLE) + "-" + s1 + " " + s + "," + s2;
			String sharingSubject = getContext().getString(R.string.SHARE_VIDEO_SUBJECT) + "-" + s1 + " " + s + "," + s2;
			String sharingBody = getContext().getString(R.string.SHARE_VIDEO_BODY);

			File videoPathFile = new File(mVideoFile);

			Uri videoUri = Uri.fromFile(videoPathFile);

			Intent pic = new Intent(Intent.ACTION_SEND);

			pic.setType("video/mp4");
			pic.putExtra(Intent.EXTRA_TITLE, sharingTitle);

			pic.putExtra(Intent.EXTRA_SUBJECT, sharingSubject);

			pic.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(sharingBody));

			pic.putExtra(Intent.EXTRA_STREAM, videoUri);

			// Called without a try, so a device with no matching activity throws
			// ActivityNotFoundException out of onClick; dismiss only runs if the launch succeeded.
			getContext().startActivity(pic);
			dismiss();
		}
	}

	/**
	 * Builds and fires a dated ACTION_SEND intent for the video file, pinned to one package; it is
	 * called from the tasks' doInBackground. The eventName only tags the analytics event, and
	 * packAgeName both restricts the intent and identifies the target.
	 */
	private void shareVideo(final String packAgeName, String eventName) {

		Date d = new Date();
		Analytics.trackEvent(getContext(), "ShareVideo", eventName, "1");

		CharSequence s = new SimpleDateFormat("dd", Locale.US).format(d);
		CharSequence s1 = new SimpleDateFormat("MMMM", Locale.US).format(d);
		CharSequence s2 = new SimpleDateFormat("yyyy", Locale.US).format(d);

		String sharingTitle = getContext().getString(R.string.SHARE_VIDEO_TITLE) + "-" + s1 + " " + s + "," + s2;
		String sharingSubject = getContext().getString(R.string.SHARE_VIDEO_SUBJECT) + "-" + s1 + " " + s + "," + s2;
		String sharingBody = getContext().getString(R.string.SHARE_VIDEO_BODY);

		File videoPathFile = new File(mVideoFile);
		// Uri.fromFile produces a file-scheme uri for the path; unlike the MediaStore uri from
		// getUri, no content row is involved.
		Uri videoUri = Uri.fromFile(videoPathFile);

		Intent pic = new Intent(Intent.ACTION_SEND);
		pic.setType("video/mp4");
		pic.putExtra(Intent.EXTRA_TITLE, sharingTitle);
		pic.putExtra(Intent.EXTRA_SUBJECT, sharingSubject);
		pic.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(sharingBody));
		pic.putExtra(Intent.EXTRA_STREAM, videoUri);
		// Pinning the package skips the chooser. If that package has no activity for this action
		// and type, startActivity throws ActivityNotFoundException.
		pic.setPackage(packAgeName);
		try {
			getContext().startActivity(pic);
		} catch (ActivityNotFoundException ex) {
			// This method runs on the worker thread, so the toast and the dismiss calls are posted
			// to mHandler's thread instead of run in place.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(getContext(), "Sharing video error !!!", Toast.LENGTH_LONG).show();
					ShareVideoDialog.this.dismiss();
					ShareVideoDialog.this.dismiss();
				}
			});
		}
	}

	/**
	 * Shown when the target package is not installed. OK opens the store listing through
	 * runChPlay, while Dismiss only cancels this prompt; the share dialog itself stays open.
	 */
	private void showDialogRunChPlay(final String packAgeName, String appName) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		// RUN_CHPLAY_MESSAGE is a format string receiving the app's display name; the title is
		// built by simple concatenation.
		builder.setMessage(String.format(getContext().getString(R.string.RUN_CHPLAY_MESSAGE), appName));
		builder.setTitle("No " + appName);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				runChPlay(packAgeName);
			}
		});
		builder.setNegativeButton("Dismiss", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Tries the market scheme first, which is handled by the store app if one is present. If no
	 * activity accepts it, the same listing is opened as an http web page, which a browser can
	 * handle.
	 */
	private void runChPlay(String packageName) {
		try {
			getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
		} catch (android.content.ActivityNotFoundException anfe) {
			getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
		}
	}

	/**
	 * Posts the runnable to mHandler, so it runs later on the looper the dialog was built on, not
	 * synchronously and not on the caller's thread.
	 */
	private void runOnUiThread(Runnable r) {
		mHandler.post(r);
	}

	/**
	 * Mirrors showDialogRunChPlay but with the update message and an "Update" title prefix. It is
	 * used when the app is installed yet sharing to it threw, and its negative label comes from a
	 * string resource.
	 */
	private void showDialogRunChPlayUpdate(final String packAgeName, String appName) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setMessage(String.format(getContext().getString(R.string.RUN_CHPLAY_MESSAGE_UPDATE), appName));
		builder.setTitle("Update " + appName);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				runChPlay(packAgeName);
			}
		});
		builder.setNegativeButton(getContext().getString(R.string.HISTORY_SCREEN_RUN_CHPLAY_DISSMISS), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	// Registers the video in the MediaStore so it can be shared by content uri.
	public void getUri() {
		sharingIntent = new Intent(Intent.ACTION_SEND);

		String outputFile = mVideoFile;

		Log.d("Share Example", "outputFileURL: " + outputFile);

		// The initial capacity of 4 matches the four columns put below; ContentValues grows if
		// more are added.
		ContentValues content = new ContentValues(4);
		content.put(Video.VideoColumns.TITLE, "Picflip");
		// DATE_ADDED is stored in seconds since the epoch, hence the milliseconds from
		// currentTimeMillis are divided by 1000.
		content.put(Video.VideoColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
		content.put(Video.Media.MIME_TYPE, "video/mp4");
		// The DATA column points the new row at the existing file path; the video bytes are not
		// copied, the row only references the file.
		content.put(Video.VideoColumns.DATA, outputFile);
		ContentResolver resolver = getContext().getContentResolver();
		// Each call inserts a new row, so sharing the same video twice creates two MediaStore
		// entries, and the latest uri replaces uriShare.
		uriShare = resolver.insert(Video.Media.EXTERNAL_CONTENT_URI, content);
	}

	/**
	 * Opens a chooser for the given package with the MediaStore uri from
	 * {@link #getUri()}; title, subject, body and uri arguments are not used.
	 */
	private void doShareVideo(final String packAgeName, String title, String subject, String body, Uri uri, Intent intent, String eventName) {
		Analytics.trackEvent(getContext(), "ShareVideo", eventName, "1");
		isShare = true;
		// Unlike shareVideo, the title and subject here carry no date suffix.
		final String sharingTitle = getContext().getString(R.string.SHARE_VIDEO_TITLE);
		final String sharingSubject = getContext().getString(R.string.SHARE_VIDEO_SUBJECT);

		final String sharingBody = getContext().getString(R.string.SHARE_VIDEO_BODY);

		// A wildcard video type is set on the intent prepared by getUri; the stream is the
		// MediaStore content uri rather than a file uri.
		intent.setType("video/*");
		intent.putExtra(Intent.EXTRA_STREAM, uriShare);
		intent.putExtra(Intent.EXTRA_SUBJECT, sharingSubject);
		intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(sharingBody));
		intent.putExtra(Intent.EXTRA_TITLE, sharingTitle);
		// With a package set, the chooser below only lists activities from that one package.
		intent.setPackage(packAgeName);

		// createChooser wraps the pinned intent with the "Share using" title. It is started from
		// the worker thread that runs doInBackground, and this dialog is dismissed after the
		// launch call returns.
		getContext().startActivity(Intent.createChooser(intent, "Share using"));
		dismiss();
	}
}
