/*
 * Wraps InAppBillingService calls in state checks. startSetup records whether billing is
 * supported, and every other operation needs that flag and no earlier dispose. Inventory queries
 * and consumption run on a new thread and post their result back through mHandler; if the helper
 * was disposed in the meantime, the listener is skipped. A purchase takes two calls:
 * launchPurchaseFlow stores the request code, listener and item type and starts Play's activity,
 * and the host activity must then pass its onActivityResult to handleActivityResult, which clears
 * that state and reports the outcome. mAsyncInProgress blocks a second purchase until
 * handleActivityResult or flagEndAsync clears it.
 */
package com.valvorix.giablib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.android.vending.billing.InAppBillingService;

import java.util.ArrayList;

/**
 * Talks to Google Play's in-app billing service: setup, the inventory of owned items, purchases
 * and consumption. Asynchronous answers come back on the thread that created the helper.
 */
public class IabHelper {

    public static final String ITEM_TYPE_INAPP = "inapp";

    ArrayList<String> mListSku = new ArrayList<String>();
    /**
     * Only startSetup sets this, from the billing-supported check, and dispose clears it;
     * checkSetupDone reads it.
     */
    boolean mSetupDone = false;
    boolean mDisposed = false;
    /**
     * This is true from a successful buy-intent request until handleActivityResult or flagEndAsync
     * runs. A failed buy-intent request never sets it.
     */
    boolean mAsyncInProgress = false;

    Context mContext;
    String mSignatureBase64;
    /**
     * The no-argument Handler binds to the Looper of the thread that runs the constructor, so the
     * helper must be created on a thread that has one, such as the UI thread.
     */
    Handler mHandler = new Handler();

    /**
     * These three fields hold the purchase-flow state: launchPurchaseFlow writes them and
     * handleActivityResult reads them. A null mPurchaseListener means no flow is pending.
     */
    int mRequestCode;
    String mPurchasingItemType;
    OnIabPurchaseFinishedListener mPurchaseListener;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public IabHelper(Context context, String base64PublicKey) {
        mContext = context;
        mSignatureBase64 = base64PublicKey;
    }

    /** Asks Play whether billing works; may be called again, and answers every call. */
    public void startSetup(OnIabSetupFinishedListener listener) {
        // Only disposal is checked here. A later non-OK answer clears mSetupDone even after an
        // earlier success.
        checkNotDisposed();
        int response = InAppBillingService.isBillingSupported(mContext.getPackageName(), ITEM_TYPE_INAPP);
        mSetupDone = response == InAppBillingService.BILLING_RESPONSE_RESULT_OK;
        if (listener != null) {
            // Success is reported with code 0; a failure carries the service's own response code.
            listener.onIabSetupFinished(mSetupDone ? new IabResult(0, "Setup successful.")
                    : new IabResult(response, "Error checking for billing v3 support."));
        }
    }

    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        // This throws on the calling thread, before any thread starts, if setup is not done or the
        // helper is disposed.
        checkSetupDone("queryInventory");
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Each call builds a new Inventory from the JSON strings of owned in-app
                // purchases, with an empty string as each signature.
                final Inventory inv = new Inventory(mContext);
                IabResult result = new IabResult(0, "Inventory refresh successful.");
                try {
                    for (String json : InAppBillingService.getPurchases(mContext.getPackageName(), ITEM_TYPE_INAPP)) {
                        inv.addPurchase(new Purchase(ITEM_TYPE_INAPP, json, ""));
                    }
                } catch (Exception e) {
                    // Any exception, including a JSON parse failure on one entry, turns the result
                    // into -1002. The inventory is still delivered, holding the entries added
                    // before the failure.
                    result = new IabResult(-1002, "Error parsing JSON response while refreshing inventory.");
                }
                final IabResult res = result;
                // The result is posted to the Handler's thread. If dispose runs before the post
                // executes, the listener is not called.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!mDisposed && listener != null)
                            listener.onQueryInventoryFinished(res, inv);
                    }
                });
            }
        }).start();
    }

    /**
     * Runs synchronously on the caller's thread, using the purchase's token. Any nonzero service
     * response becomes an IabException that carries that code.
     */
    public void consume(Purchase itemInfo) throws IabException {
        checkSetupDone("consume");
        int response = InAppBillingService.consumePurchase(mContext.getPackageName(), itemInfo.mToken);
        if (response != 0)
            throw new IabException(response, "Error consuming sku " + itemInfo.getSku());
    }

    /**
     * Works like consume but on a new thread. An IabException becomes a -1010 result with the
     * exception's message, and the outcome is posted back as in queryInventoryAsync.
     */
    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        checkSetupDone("consume");
        new Thread(new Runnable() {
            @Override
            public void run() {
                IabResult result = new IabResult(0, "Successful consume of sku " + purchase.getSku());
                try {
                    consume(purchase);
                } catch (IabException e) {
                    result = new IabResult(-1010, e.getMessage());
                }
                final IabResult res = result;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!mDisposed && listener != null)
                            listener.onConsumeFinished(purchase, res);
                    }
                });
            }
        }).start();
    }

    /** Starts Play's purchase screen; its answer comes back through handleActivityResult. */
    public void launchPurchaseFlow(Activity act, String sku, String itemType, int requestCode,
            OnIabPurchaseFinishedListener listener, String extraData) {
        checkSetupDone("launchPurchaseFlow");
        // Only one purchase flow may be pending, and this check runs before the buy intent is
        // requested.
        if (mAsyncInProgress)
            throw new IllegalStateException("Can't start async operation because another async operation is in progress.");
        Bundle buyIntentBundle = InAppBillingService.getBuyIntent(mContext.getPackageName(), sku, itemType, extraData);
        // A nonzero code is reported to the listener at once, synchronously, and leaves
        // mAsyncInProgress and the stored flow state unchanged.
        int response = buyIntentBundle.getInt("RESPONSE_CODE");
        if (response != 0) {
            Log.d("IabHelper", "Unable to buy item, Error response: " + response);
            listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
            return;
        }
        // The state is stored before the activity starts, so that handleActivityResult can match
        // requestCode and find the listener.
        mAsyncInProgress = true;
        mRequestCode = requestCode;
        mPurchaseListener = listener;
        mPurchasingItemType = itemType;
        act.startActivityForResult((Intent) buyIntentBundle.getParcelable("BUY_INTENT"), requestCode);
    }

    /**
     * Returns false, changing nothing, when the request code is unrelated or no flow is pending,
     * so the caller can handle the result itself. Otherwise the listener is taken and cleared, and
     * the busy flag dropped, before any callback, so the listener may start a new purchase.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != mRequestCode || mPurchaseListener == null)
            return false;
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        mPurchaseListener = null;
        flagEndAsync();
        if (data == null) {
            listener.onIabPurchaseFinished(new IabResult(-1002, "Null data in IAB result"), null);
            return true;
        }
        // A missing RESPONSE_CODE extra defaults to 0, so RESULT_OK with no code counts as
        // success. For example, RESULT_OK with code 7 reaches the second branch and reports 7.
        int response = data.getIntExtra("RESPONSE_CODE", 0);
        if (resultCode == Activity.RESULT_OK && response == 0) {
            try {
                // A parse failure, such as null or malformed purchase JSON, is reported as -1002
                // with no purchase.
                Purchase purchase = new Purchase(mPurchasingItemType, data.getStringExtra("INAPP_PURCHASE_DATA"),
                        data.getStringExtra("INAPP_DATA_SIGNATURE"));
                listener.onIabPurchaseFinished(new IabResult(0, "Success"), purchase);
            } catch (Exception e) {
                listener.onIabPurchaseFinished(new IabResult(-1002, "Failed to parse purchase data."), null);
            }
        } else if (resultCode == Activity.RESULT_OK) {
            listener.onIabPurchaseFinished(new IabResult(response, "Problem purchashing item."), null);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            listener.onIabPurchaseFinished(new IabResult(-1005, "User canceled."), null);
        } else {
            listener.onIabPurchaseFinished(new IabResult(-1006, "Unknown purchase response."), null);
        }
        return true;
    }

    /**
     * Clears only the busy flag. The stored listener stays, so a later result with a matching
     * request code can still be delivered.
     */
    public void flagEndAsync() {
        mAsyncInProgress = false;
    }

    /**
     * After this, every checked call throws and queued async results no longer reach their
     * listeners. Dropping the purchase listener makes handleActivityResult return false.
     */
    public void dispose() {
        mSetupDone = false;
        mDisposed = true;
        mPurchaseListener = null;
    }

    private void checkNotDisposed() {
        if (mDisposed)
            throw new IllegalStateException("IabHelper was disposed of, so it cannot be used.");
    }

    /**
     * Disposal is checked first, so a disposed helper reports that error rather than the
     * not-set-up one.
     */
    private void checkSetupDone(String operation) {
        checkNotDisposed();
        if (!mSetupDone)
            throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
    }
}
