/*
 * Wraps a billing service so that purchases, inventory queries, consumption and the replay of
 * unfinished purchases run one at a time and report back through a Callback. Each public request
 * goes through doTask, which waits on a background serial executor until the busy flag clears,
 * then claims it and starts the billing call. The billing listener methods clear the flag through
 * notifyCurrentTaskFinish, which wakes waiting threads and swaps in any queued Callback. Ownership
 * checks combine the store inventory with a POST to the app server. release() stops all of this,
 * and every entry point checks mReleased first.
 */
package solrivo.picmotion.billing;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.valvorix.giablib.BillingService;
import com.valvorix.giablib.BillingServiceListener;
import com.valvorix.giablib.IabHelper;
import com.valvorix.giablib.IabResult;
import com.valvorix.giablib.Inventory;
import com.valvorix.giablib.Purchase;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import solrivo.picmotion.AsyncTaskBase;
import solrivo.picmotion.ManagedAsyncTask;
import solrivo.picmotion.R;
import solrivo.picmotion.DownloadHost;
import solrivo.picmotion.util.ServiceConnection;
import solrivo.picmotion.cache.DeviceUtils;
import solrivo.picmotion.view.LoadingDialog;

/**
 * Registers itself as the listener for every billing event it starts, so the results of all queued
 * tasks come back to this one object.
 */
public class IAPHandler implements 	BillingService.HandleUnfinishedPurchaseResult,
											BillingServiceListener,
											IabHelper.OnConsumeFinishedListener,
											IabHelper.QueryInventoryFinishedListener{

	private static final String TAG = "IAPHandler";

	/**
	 * Created in the constructor and never replaced; release() disposes it but leaves the
	 * reference set.
	 */
	BillingServiceImpl mBillingService = null;
	
	/**
	 * Every method has an empty body, so a subclass overrides only the results it cares about.
	 */
	public static abstract class Callback{
		//Deliver the result of actual purchasing flow
		public void onPurchaseResult(String sku, boolean isSuccess){
		}
		//Deliver the result of handling unfinished purchases (waiting to be consumed or fulfilled)
		public void onHandleUnfinishPurchaseResults(int succeedCount, int failedCount){
		}
		//Deliver the result of whether the specified item owned by the current user
		public void onCheckingItemOwnedResult(String sku, boolean owned){
		}
	}
	
	private Callback mCallback;
	/**
	 * Holds a callback given while a task is running; notifyCurrentTaskFinish moves it into
	 * mCallback, so the running task still reports to the callback it started with.
	 */
	private Callback mQueuedCallback;
	public void setCallback(Callback callback){
		if(!isBusy())
			mCallback = callback;
		else
			mQueuedCallback = callback;
	}
	
	/**
	 * The no-argument Handler binds to the looper of the thread that builds this object, so posted
	 * inventory queries run on that thread.
	 */
	private Handler mHandler = new Handler();
	
	/**
	 * Passing null to setTest turns off the test sku in the billing implementation.
	 */
	public IAPHandler(DownloadHost comp){
		mComp = comp;
		
		//Initialize billing service
		mBillingService = new BillingServiceImpl(comp.getContext());
		mBillingService.setBillingServiceListener(this);
		
		//No test sku
		BillingServiceImpl.setTest(null);
	}
	
	DownloadHost mComp;
	public void setUIComponent(DownloadHost comp){
		mComp = comp;
	}
	
	private String mCurrentPurchasingSku = null;
	private String mCurrentSkuToCheckOwned = null;
	
	private Inventory mInventory = null;
	private String mConsumingSku = null;

	/**
	 * Read and written under the mComp monitor in the wait/notify helpers, and also set directly
	 * in doTask and checkItemOwnedSynchronously.
	 */
	private boolean mIsBusy;
	public boolean isBusy(){
		return mIsBusy;
	}
	
	/**
	 * Volatile because background task threads read it while another thread may call release().
	 */
	private volatile boolean mReleased = false;
	
	public void handleUnfinishedPurchases(){
		if(mReleased){
			Log.d(TAG, "handleUnfinishedPurchases: Someone has called release. So do nothing");
			return;
		}
		// The count is only logged; the queued task still runs when it is zero.
		int numOfUFPs = mBillingService.getUnfinishedPurchaseCount();
		Log.i(TAG, "handleUnfinishedPurchases: num of ufps = " + numOfUFPs);
		doTask("handleUnfinishedPurchases", new Runnable() {
			@Override
			public void run() {
				mBillingService.handleUnfinishedPurchases(IAPHandler.this);
			}
		});
	}
	
	LoadingDialog dialog;
	public void buyWatermarkRemoval(){
		// Kept so that onPurchaseFailed can report this sku when the failure carries no Purchase.
		mCurrentPurchasingSku = "picmotion.watermark";
		
		Context context = mComp.getContext();
		// The loading dialog shows at once, before the queued task has waited for the busy flag,
		// and any earlier one is dismissed so only one is visible.
		if(context != null){
			if(dialog != null && dialog.isShowing()) 
				dialog.dismiss();
			dialog = LoadingDialog.createAndShow(context);
		}
		
		doTask("buyWatermarkRemoval", new Runnable() {
			@Override
			public void run() {
				mBillingService.requestPurchase("picmotion.watermark", false);
			}
		});
	}
	
	public void checkItemOwned(final String sku){
		doTask("checkItemOwned", new Runnable() {
			@Override
			public void run() {
				// Set inside the task rather than before queueing, so an earlier check that is
				// still running keeps its sku until it has reported.
				mCurrentSkuToCheckOwned = sku;
				mBillingService.getInventory(IAPHandler.this);
			}
		});
	}

	public boolean checkItemOwnedSynchronously(final String sku){
		return checkItemOwnedSynchronously(sku, true);
	}
	
	/**
	 * Blocks the calling thread until the inventory is known and the server has answered. The
	 * inventory query is posted to mHandler's thread and waited for, so the caller must be a
	 * different thread. The second argument is not used.
	 */
	public boolean checkItemOwnedSynchronously(final String sku, boolean includeServerCheck){
		boolean res = false;
		
		if(mReleased){
			Log.d(TAG, "checkItemOwnedSynchronously: Someone has called release. So do nothing");
			return res;
		}
		
		final String taskName = "checkItemOwnedSynchronously";
		mCurrentTaskName = taskName;
		
		if(mComp.isDestroyed()){
			Log.d(TAG, "checkItemOwnedSynchronously: UI component has destroyed. So do nothing.");
			return res;
		}
		
		// A cached inventory skips the store query but still goes to the app server for the
		// answer.
		if(mInventory != null){
			Log.d(TAG, "checkItemOwnedSynchronously: Inventory is not null so check from our server.");
			res = checkOwnedItemFromAppServer(mInventory, sku);
		}else{
			Log.d(TAG, "checkItemOwnedSynchronously: Inventory is null so start query inventory then check.");
			
			// Waits for any other task to finish before claiming the busy flag for itself.
			waitForAnotherRunningTask();

			mRunningTaskName = taskName;
			mIsBusy = true;

			// The query must start on the handler's thread; its listener stores the inventory and
			// clears the busy flag, which ends the second wait below.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mBillingService.getInventory(new IabHelper.QueryInventoryFinishedListener() {
						@Override
						public void onQueryInventoryFinished(IabResult result, Inventory inv) {
							mInventory = inv;
							notifyCurrentTaskFinish();
						}
					});
				}
			});
			
			// Returns when the query listener clears the flag, when the UI component is destroyed,
			// or when release() notifies; in the last two cases mInventory may still be null.
			waitForAnotherRunningTask();
			
			// release() nulls mInventory, so the result is not read after a release.
			if(mReleased) return res;
			
			Log.d(TAG, "doTask: " + taskName + ": The async task (getInventory) has done the job. inv=" + mInventory);
			
			if(mInventory != null){
				res = checkOwnedItemFromAppServer(mInventory, sku);
			}
			
		}
		
		return res;
	}
	
	public void consumeItem(final String sku){
		// Read later by onConsumeFinished to tell the server which product was consumed.
		mConsumingSku = sku;
		doTask("ConsumeItem", new Runnable() {
			@Override
			public void run() {
				mBillingService.consumeItem(sku, IAPHandler.this);
			}
		});
	}
	
	/**
	 * The given listener gets the result in place of this handler's onConsumeFinished, so the
	 * server consume post is not made on this path.
	 */
	public void consumeItem(final String sku, final IabHelper.OnConsumeFinishedListener callback){
		mConsumingSku = sku;
		doTask("ConsumeItemWithCustomCallback", new Runnable() {
			@Override
			public void run() {
				mBillingService.consumeItem(sku, callback);
			}
		});
	}
	
	public boolean isReleased(){
		return mReleased;
	}
	
	/**
	 * Releases all resources held by this handler.
	 */
	public void release(){
		// The flag is set before the notify so that threads woken inside
		// waitForAnotherRunningTask, and tasks reaching postExecute, see the release and stop.
		mReleased = true;
		notifyCurrentTaskFinish("Release notification");
		
		mInventory = null;
		
		if(mBillingService != null){
			//Stop listening
			mBillingService.setBillingServiceListener(null);
			//Release resources
			mBillingService.dispose();
		}

	}

	@Override
	public void onStartHandlingUnfinishedPurchases() {}
	
	@Override
	public void onSucceed(Purchase p) {
		if(p != null){
			Log.d(TAG, "onHandlingUnfinishedPurchaseSucceed: " + p.getSku());
		}
	}

	@Override
	public void onFailed(Purchase p) {
		Log.w(TAG, "onFailed (handle unfinished purchase): " + p);
	}
	
	@Override
	public void onCompleteHandlingUnifinishedPurchases() {
		Log.i(TAG, "onCompleteHandlingUnifinishedPurchases: ");
		// Ends the handleUnfinishedPurchases task and lets the next queued task run.
		notifyCurrentTaskFinish();
	}

	@Override
	public void onStartHandlingPurchase(Purchase purchase) {
		// A flow started by the billing service, not by buyWatermarkRemoval, still gets a loading
		// dialog; the old one is dismissed first.
		Context context = mComp.getContext();
		if(context != null){
			if(dialog != null && dialog.isShowing()) 
				dialog.dismiss();
			dialog = LoadingDialog.createAndShow(context);
		}
	}
	
	@Override
	public void onPurchaseSucceed(Purchase purchase) {
		// The cached inventory is cleared so the next ownership check queries the store again and
		// sees the new purchase.
		mInventory = null;
		notifyCurrentTaskFinish();
		
		if(mComp.isDestroyed()) return;
		
		if(dialog != null && dialog.isShowing()) 
			dialog.dismiss();
		
		if(mCallback != null) 
			mCallback.onPurchaseResult(purchase.getSku(), true);
	}

	@Override
	public void onPurchaseFailed(IabResult result, final Purchase purchase) {
		Log.w(TAG, "onPurchaseFailed: " + result + "; p=" + purchase);
		
		notifyCurrentTaskFinish();
		
		// The busy flag is cleared even when the UI is gone, so queued tasks are not left waiting.
		if(mComp.isDestroyed() || mReleased) return;
		
		if(dialog != null && dialog.isShowing()) 
			dialog.dismiss();
		
		// Falls back to the sku recorded by buyWatermarkRemoval when the failure has no Purchase.
		final String sku = purchase != null ? purchase.getSku() : mCurrentPurchasingSku;
		Context mContext = mComp.getContext();
		
		if(mContext != null){
			int res = result.getResponse();
			// Each response code leads to its own dialog or callback; a code not tested here only
			// closes the loading dialog and clears the busy flag.
			if(res == 1001){
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				final AlertDialog dlg = builder.create();
				dlg.setMessage(mContext.getString(R.string.billing_process_connection_error));
				dlg.setTitle(R.string.app_name);
				dlg.setButton(DialogInterface.BUTTON_POSITIVE, mContext.getString(R.string.billing_process_try_again), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Hands the same Purchase back to the billing service to try again; the
						// result arrives through the listener methods again.
						mBillingService.retryHandlingItem(purchase);
					}
				});
				dlg.setCancelable(true);
				dlg.setCanceledOnTouchOutside(false);
				dlg.show();
			}else if(res == 7){
				//Item already owned
				if(purchase.isConsumable()){
					// A consumable that is already owned and has no pending unfinished purchases
					// is consumed and bought again; with pending ones, the user is asked to finish
					// that purchase instead.
					int num = mBillingService.getUnfinishedPurchaseCount();
					if(num == 0){
						mBillingService.consumeItem(purchase, new IabHelper.OnConsumeFinishedListener() {
							@Override
							public void onConsumeFinished(Purchase purchase, IabResult result) {
								// Buys again only when the consume succeeded; a failed consume
								// ends here with no callback.
								if(result.isSuccess())
									mBillingService.requestPurchase(purchase.getSku(), purchase.isConsumable());
							
							}
						});
					}else{
						AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
						final AlertDialog dlg = builder.create();
						dlg.setMessage(mContext.getString(R.string.billing_process_purchase_error));
						dlg.setTitle(R.string.app_name);
						dlg.setButton(DialogInterface.BUTTON_POSITIVE, mContext.getString(R.string.billing_process_btn_ok), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Handles only this sku. _succeed keeps the last outcome reported,
								// and completion reports 1 or 0 successes and always 0 failures.
								mBillingService.handleUnfinishedPurchase(purchase.getSku(), purchase.getItemType(), purchase.isConsumable(), new BillingService.HandleUnfinishedPurchaseResult(){
									boolean _succeed = false;
									@Override
									public void onSucceed(Purchase p) {
										_succeed = true;
									}
									@Override
									public void onStartHandlingUnfinishedPurchases() {}
									@Override
									public void onFailed(Purchase p) {
										_succeed = false;
									}
									@Override
									public void onCompleteHandlingUnifinishedPurchases() {
										String msg = mContext.getString(R.string.billing_process_purchase_excute_ok);
										if(!_succeed) msg = mContext.getString(R.string.billing_process_purchase_execute_fail);
										Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
										
										if(mCallback != null)
											mCallback.onHandleUnfinishPurchaseResults(_succeed ? 1 : 0, 0);
									}
								});
								
							}
						});
						dlg.setCancelable(true);
						dlg.setCanceledOnTouchOutside(false);
						dlg.show();
					}
				}else{
					// A non-consumable that is already owned counts as a successful purchase, but
					// the callback fires only when OK is pressed.
					AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
					final AlertDialog dlg = builder.create();
					dlg.setMessage(mContext.getString(R.string.billing_process_had_item));
					dlg.setTitle(R.string.app_name);
					dlg.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if(mCallback != null) 
								mCallback.onPurchaseResult(sku, true);
						}
					});
					dlg.setCancelable(true);
					dlg.setCanceledOnTouchOutside(false);
					dlg.show();
				}
			}else if(res == 1003){
				// Shows a busy message; the failed result reaches the callback only through the OK
				// button.
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				final AlertDialog dlg = builder.create();
				dlg.setMessage(mContext.getString(R.string.billing_process_busy));
				dlg.setTitle(R.string.app_name);
				dlg.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if(mCallback != null) mCallback.onPurchaseResult(sku, false);
					}
				});
				dlg.setCancelable(true);
				dlg.setCanceledOnTouchOutside(false);
				dlg.show();
			}else if(res == 1002){
				// Reports failure straight away, with no dialog.
				if(mCallback != null) mCallback.onPurchaseResult(sku, false);
			}else if(res == 1004){
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				final AlertDialog dlg = builder.create();
				dlg.setMessage(mContext.getString(R.string.err_get_payload));
				dlg.setTitle(R.string.app_name);
				// The retry button reports failure first and then starts a new purchase, only for
				// the watermark sku; cancelling or pressing the negative button just reports
				// failure.
				dlg.setButton(DialogInterface.BUTTON_POSITIVE, mContext.getString(R.string.retry), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if(mCallback != null) mCallback.onPurchaseResult(sku, false);
						//Retry if sku is watermark removal
						if(sku.equals("picmotion.watermark"))
							buyWatermarkRemoval();
					}
				});
				//If it is cancelled, do as pressing OK button
				dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						if(mCallback != null) 
							mCallback.onPurchaseResult(sku, false);
					}
				});
				dlg.setButton(DialogInterface.BUTTON_NEGATIVE, "OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if(mCallback != null) 
							mCallback.onPurchaseResult(sku, false);
						
					}
				});
				dlg.setCancelable(true);
				dlg.setCanceledOnTouchOutside(false);
				dlg.show();
			}
		}
	}

	@Override
	public void onPurchaseCancelled(IabResult result) {
		Log.w(TAG, "onPurchaseCancelled: ");
		
		notifyCurrentTaskFinish();
		
		if(!mComp.isDestroyed()){
			
			if(dialog != null && dialog.isShowing()) 
				dialog.dismiss();
			
			// A cancelled purchase is reported with a null sku because the result gives no
			// Purchase.
			if(mCallback != null) mCallback.onPurchaseResult(null, false);
		}
		
	}

	@Override
	public void onGoogleInAppBillingSetupFailed(IabResult result) {
		// Setup failure ends whatever task was running. All three result methods are called with
		// empty values, because this handler does not know which kind of request was waiting.
		notifyCurrentTaskFinish();
		
		if(mComp.isDestroyed()) return;
		
		if(dialog != null && dialog.isShowing()) 
			dialog.dismiss();
		
		if(mCallback != null){
			mCallback.onPurchaseResult(null, false);
			mCallback.onHandleUnfinishPurchaseResults(0, 0);
			mCallback.onCheckingItemOwnedResult(null, false);
		}
		
	}

	@Override
	public void onQueryInventoryFinished(IabResult result, final Inventory inv) {
		// The inventory is cached even when the query failed, in which case it may be null.
		mInventory = inv;
		notifyCurrentTaskFinish();
		
		if(mComp.isDestroyed() || mReleased) return;
		
		// A query that came from a path without a sku reports a null sku, not owned.
		if(mCurrentSkuToCheckOwned == null){
			Log.i(TAG, "onQueryInventoryFinished: mCurrentSkuToCheckOwned is null. So do nothing.");
			if(mCallback != null) mCallback.onCheckingItemOwnedResult(null, false);
			return;
		}
		
		if(result.isFailure() || inv == null){
			Log.w(TAG, "onQueryInventoryFinished: Query inventory from google has failed. Mark item not owned.");
			if(mCallback != null) mCallback.onCheckingItemOwnedResult(mCurrentSkuToCheckOwned, false);
			return;
		}
		
		Log.i(TAG, "onQueryInventoryFinished: Query inventory OK from Google. Continue to check from our server now.");
		
		// The server check does network work, so it runs in the background part of a
		// ManagedAsyncTask and reports from postExecute.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				new ManagedAsyncTask<Void, Void, Boolean>(mComp) {
					@Override
					protected Boolean doInBackground(Void... params) {
						return checkOwnedItemFromAppServer(inv, mCurrentSkuToCheckOwned);
					}
					@Override
					protected void postExecute(Boolean result) {
						Log.i(TAG, "onQueryInventoryFinished: Checked from our server. Result = " + result);
						if(mCallback != null) 
							mCallback.onCheckingItemOwnedResult(mCurrentSkuToCheckOwned, result == null ? false : result);
					}
				}.execute();
			}
		});
		
	}

	private boolean checkOwnedItemFromAppServer(Inventory mInventory, final String skuToVerify){
		return checkOwnedItemFromAppServer(mInventory, skuToVerify, true);
	}
	
	/**
	 * Needs the sku in the inventory first. Example: the inventory holds the sku and the server
	 * returns status "true" with the same device_id, so the result is true; status "false" gives
	 * false; no response or unparseable JSON gives true; sku absent gives false with no request.
	 */
	private boolean checkOwnedItemFromAppServer(Inventory mInventory, final String skuToVerify, boolean includeServerCheck){
		boolean ret = false;
		
		Purchase p = mInventory.getPurchase(skuToVerify);
		
		if(p == null || mComp.isDestroyed()){
			Log.w(TAG, "checkOwnedItemFromAppServer: Item was not found from inventory. So false.");
			return ret;
		}
		
		// With the server check off, a purchase found in the inventory is enough.
		if(!includeServerCheck){
			ret = true;
		}else{
			
			Context context = mComp.getContext();
			if(context == null){
				Log.w(TAG, "checkOwnedItemFromAppServer: Context null!");
				return ret;
			}
			
			//get device id
			String deviceId =  DeviceUtils.retrieveDeviceId(context);
			//get all user email addresses
			String emails = DeviceUtils.getEmailAddresses(context);
			
			ServiceConnection connection = new ServiceConnection();
			
			String response = connection.posts("http://api.example/check_purchased.php", 
				new BasicNameValuePair("device_id", deviceId),
				new BasicNameValuePair("product_id", skuToVerify),
				new BasicNameValuePair("email", emails)
			);
			
			if(response != null){
				try{
					JSONObject parent_object = new JSONObject(response);
					// Both fields must match: a "true" status with a different device_id still
					// gives false, and a missing field throws into the catch below.
					ret = parent_object.getString("status").compareTo("true") == 0 && 
							parent_object.getString("device_id").compareTo(deviceId) == 0;
					Log.i(TAG, "checkOwnedItemFromAppServer: Checking completed. result=" + ret);
				}catch(Exception e){
					Log.w(TAG, "checkOwnedItemFromAppServer: Checking error. err=" + e.getMessage() +
							". Still mark the item owned since we found the item from Google inventory");
					e.printStackTrace();
					// A parse error falls back to the inventory result, which already showed the
					// purchase.
					ret = true;
				}
			}else{
				Log.w(TAG, "checkOwnedItemFromAppServer: Checking error. Null response object. " +
						"Still mark the item owned since we found the item from Google inventory");
				ret = true;
			}
		}
		
		return ret;
	}

	private String mRunningTaskName;
	private String mCurrentTaskName;
	/**
	 * Returns the name of the last requested task, which may still be waiting, and null when no
	 * task holds the busy flag.
	 */
	public String getCurrentDoingTask(){
		return isBusy() ? mCurrentTaskName : null;
	}
	
	@Override
	public void onConsumeFinished(Purchase purchase, IabResult result) {
		// The consumed item leaves the store inventory, so the cache is dropped.
		mInventory = null;
		
		notifyCurrentTaskFinish();
		
		Log.i(TAG, "onConsumeFinished: ");
		final Context context = mComp.getContext();
		if(context != null && mConsumingSku != null){
			// Fire-and-forget post on a new thread; the response is ignored and does not affect
			// the busy flag.
			new Thread() {
				@Override
				public void run() {
					ServiceConnection connection = new ServiceConnection();
					connection.posts("http://api.example//consume_key.php", 
						new BasicNameValuePair("device_id", DeviceUtils.retrieveDeviceId(context)),
						new BasicNameValuePair("product_id", mConsumingSku)
					);
				}
			}.start();
		}
	}

	/**
	 * This method used only for testing purpose!!!
	 */
	public void doLongTaskForTestingPurpose(final String taskName){
		Log.w(TAG, "call doLongTaskForTestingPurpose: " + taskName);
		// Holds the busy flag for about five seconds and then frees it under its own name, so
		// waiting and queued callbacks can be exercised.
		doTask(taskName, new Runnable() {
			@Override
			public void run() {
				//Dummy task
				Thread tt = new Thread(){
					@Override
					public void run() {
						for(int i = 0; i < 5; i ++)
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						notifyCurrentTaskFinish(taskName);
					}
				};
				tt.start();
			}
		});
	}

	
	/**
	 * The task runs only after every earlier doTask, because they share the serial executor and
	 * each one waits in doInBackground for the busy flag. The flag is cleared later by a billing
	 * listener, not when taskToDo returns.
	 */
	private void doTask(final String taskName, final Runnable taskToDo){
		mCurrentTaskName = taskName;
		
		if(mReleased){
			Log.d(TAG, "doTask: " + taskName + ": Someone called release. So do nothing.");
			return;
		}
		
		if(mComp.isDestroyed()){
			// With the UI gone, no listener may come to clear the flag, so it is cleared here.
			mIsBusy = false;//set this flag to make sure it will never true after done all works
			Log.d(TAG, "doTask: " + taskName + ": UI component has destroyed. So do nothing.");
			return;
		}
		
		ManagedAsyncTask<Void, Void, Void> task = new ManagedAsyncTask<Void, Void, Void>(mComp) {
			@Override
			protected Void doInBackground(Void... params) {
				if(mReleased)
					Log.d(TAG, "doTask: " + taskName + ": doInBackground: Someone called release. So do nothing.");
				else
					waitForAnotherRunningTask();
				return null;
			}
			
			@Override
			protected void postExecute(Void result) {
				if(mReleased){
					Log.d(TAG, "doTask: " + taskName + ": postExecute: Someone called release. So do nothing.");
					return;
				}
				
				Log.d(TAG, "doTask: " + taskName + ": IAP is available now. Do the task.");
				
				// The flag is claimed only after the wait, just before the task starts.
				mRunningTaskName = taskName;
				mIsBusy = true;
				
				taskToDo.run();
			}
		};
		
		task.executeOnExecutor(AsyncTaskBase.SERIAL_EXECUTOR);
		
	}

	/**
	 * Re-checks in a loop because notifyAll wakes every waiter; an interrupt is logged and waiting
	 * goes on. A destroyed component ends the wait even while busy.
	 */
	private void waitForAnotherRunningTask(){
		// Locks on mComp, the same monitor notifyCurrentTaskFinish uses, so the flag check and the
		// wait cannot miss a notify.
		synchronized (mComp) {
			while(mIsBusy && !mComp.isDestroyed()){
				try {
					Log.d(TAG, "doTask: " + mCurrentTaskName + ": IAP is currently busy (" + mRunningTaskName + "). Wait...");
					mComp.wait();
				} catch (InterruptedException e) {
					Log.w(TAG, "doTask: " + mCurrentTaskName + ": IAP is currently busy (" + mRunningTaskName + "). but the thread is interrupted!");
					e.printStackTrace();
				}
			}
		}
	}
	
	
	private void notifyCurrentTaskFinish(){
		// Uses the name of the task that claimed the flag, for logging only.
		notifyCurrentTaskFinish(mRunningTaskName);
	}
	
	private void notifyCurrentTaskFinish(String taskName){
		Log.d(TAG, "doTask: " + taskName + ": Done the task. Mark it available now.");
		synchronized (mComp) {
			// Clearing the flag and notifying happen under the same lock as the wait loop, so a
			// waiter cannot check the old value and then sleep through the wake-up.
			mIsBusy = false;//Mark the block is free now
			mComp.notifyAll();//Notify all waiting threads
		}
		//Dequeue the queued callback
		if(mQueuedCallback != null)
			mCallback = mQueuedCallback;
		//Clear queued callback
		mQueuedCallback = null;
	}
	
	public boolean handleOnActivityResult(Intent intent){
		boolean isHandled = false;
		// An IllegalStateException from the billing service counts as not handled.
		if(mBillingService != null){
			try {
				isHandled = mBillingService.handleOnActivityResult(intent);
			} catch (IllegalStateException e) {}
		}
		return isHandled;
	}
}
