/*
 * Runs in-app purchases on top of IabHelper. requestPurchase sets up the helper, checks the
 * developer payload on a worker thread, then launches the purchase flow through mHandler. A
 * successful result goes to handlingItem, which verifies, delivers, consumes and clears the local
 * unfinished marker. Subclasses supply deliverItem and isItemDelivered and may override
 * verification, payload and restore policy. Every outcome reaches the registered
 * BillingServiceListener through mHandler. Inventory queries from getInventory feed consumeItem
 * and the two unfinished-purchase recovery paths. The hosting Activity must forward its result to
 * handleOnActivityResult, and dispose ends use of the helper.
 */
package com.valvorix.giablib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.util.ArrayList;
import java.util.List;

public abstract class  BillingService implements BillingServiceListener {

    /**
     * Set to null by dispose and never recreated. getInventory and requestPurchase check for that
     * case before using it.
     */
    private IabHelper mHelper;
    /**
     * Passed to launchPurchaseFlow and again to handleActivityResult. The two must match for the
     * helper to accept the returned Intent.
     */
    private static final int REQUEST_CODE = 1583;
    /**
     * A no-argument Handler binds to the Looper of the thread that builds the service. Every
     * posted listener callback runs on that thread, so the service must be constructed on a thread
     * that has a Looper.
     */
    private Handler mHandler = new Handler();
    /**
     * Cast to Activity when the purchase flow is launched, so purchases need an Activity context
     * here.
     */
    private Context mContext;
    private BillingServiceListener mListener;

    public BillingService(Context context) {
        this.mContext = context;
        // getBase64PublicKey is called from this constructor, before any subclass field
        // initializers run. An override must not depend on subclass instance fields.
        mHelper = new IabHelper(context, getBase64PublicKey());
    }

    /**
     * Returns the helper's own list, not a copy, or null after dispose.
     */
    public ArrayList<String> getListSku(){
        return mHelper != null ? mHelper.mListSku : null;
    }

    /**
     * <p>
     * You should include base64-encoded version of your public key of your
     * app key in your BillingService
     *
     * @return base64PublicKey
     */
    protected String getBase64PublicKey() {
        // With the default null key, verifyPurchase accepts every purchase, and IabHelper is built
        // with a null key.
        return null;
    }

    public void setBillingServiceListener(BillingServiceListener l) {
        // Posted callbacks read this field only when they run, so they reach whichever listener is
        // set at that moment.
        this.mListener = l;
    }

    private boolean isSkuDelivered(final Purchase p) {
        // Both the purchase's own flag and the subclass check must say delivered. If either says
        // no, the recovery paths try delivery again.
        return p.isDelivered() && isItemDelivered(p);
    }

    @Override
    public void onStartHandlingPurchase(final Purchase purchase) {
        if (mListener != null) {
            // handlingItem calls this from a worker thread, so the call is moved to the handler's
            // thread before it reaches the listener.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mListener.onStartHandlingPurchase(purchase);
                }
            });
        }
    }

    /**
     * Queries inventory, then on a new thread handles the first owned purchase whose SKU equals
     * itemId. Without a listener it consumes synchronously on that thread. With a listener it
     * posts consumeAsync to the handler so the result comes back through the listener. Local
     * codes: -1008 if consuming throws, -1010 if nothing matched.
     */
    public final void consumeItem(final String itemId, final IabHelper.OnConsumeFinishedListener listener) {
        getInventory(new IabHelper.QueryInventoryFinishedListener() {

            @Override
            public void onQueryInventoryFinished(IabResult result, final Inventory inv) {
                if (result.isSuccess()) {
                    new Thread() {
                        @Override
                        public void run() {
                            List<Purchase> purchases = inv.getAllPurchases();
                            boolean hasPurchase = false;
                            for (final Purchase p : purchases) {
                                if (!p.getSku().equals(itemId)) {
                                    continue;
                                }
                                hasPurchase = true;
                                try {
                                    if (listener == null) {
                                        mHelper.consume(p);
                                    } else {
                                        mHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                mHelper.consumeAsync(p, listener);
                                            }
                                        });
                                    }
                                } catch (Exception e) {
                                    // This listener call, like the -1010 one below, runs on the
                                    // worker thread, not through mHandler.
                                    e.printStackTrace();
                                    if (listener != null) {
                                        listener.onConsumeFinished(p, new IabResult(-1008,
                                                "Exception while consuming item"));
                                    }
                                }
                                // Only the first purchase with a matching SKU is consumed.
                                break;
                            }

                            if (!hasPurchase && listener != null) {
                                listener.onConsumeFinished(null,
                                        new IabResult(-1010,
                                        "The item is not owned by user, so no need to be consummed."));
                            }
                        };
                    }.start();
                } else if (listener != null) {
                    // A failed inventory query passes its own result through, with a null
                    // purchase.
                    listener.onConsumeFinished(null, result);
                }
            }
        });
    }

    public final void consumeItem(Purchase p, IabHelper.OnConsumeFinishedListener listener) {
        // Goes back through an inventory lookup by SKU, so what gets consumed is the purchase the
        // inventory holds for that SKU.
        consumeItem(p.getSku(), listener);
    }

    public final void retryHandlingItem(Purchase info) {
        // Starts from a fresh success result, which handlingItem overwrites with 1001 or 1002 if
        // delivery or verification fails.
        handlingItem(info, new IabResult(200, "Success"));
    }

    private final void handlingItem(final Purchase info, final IabResult result) {
        // Marked before any work so that, if delivery never finishes, the purchase stays in the
        // local unfinished list for handleUnfinishedPurchases to retry.
        Inventory.markUnfinishedPurchase(mContext, info, true);

        new Thread() {
            @Override
            public void run() {
                // The rest runs on a worker thread, so verifyPurchase and deliverItem may block.
                onStartHandlingPurchase(info);
                boolean isBillingVerified = verifyPurchase(info);
                if (isBillingVerified) {
                    Log.d("BillingService", "Delivering item: " + info.mSku);
                    boolean delivered = deliverItem(info);
                    if (delivered) {
                        Log.d("BillingService", "Delivered item: " + info.mSku);
                        // Success is reported before consumption, and a later consume failure does
                        // not change that report.
                        onPurchaseSucceed(info);
                        if (info.mIsConsumable) {
                            try {
                                Log.e("BillingService", "Consuming item: " + info.mSku);
                                // Consumed synchronously. The marker is cleared only when this
                                // returns, so a failed consume leaves the purchase marked
                                // unfinished.
                                mHelper.consume(info);
                                Log.e("BillingService", "Consumed item: " + info.mSku);
                                Inventory.markUnfinishedPurchase(mContext, info, false);
                            } catch (IabException e) {
                                Log.e("BillingService", "Consuming failed for item: " + info.mSku);
                            }
                        } else {
                            Inventory.markUnfinishedPurchase(mContext, info, false);
                        }
                    } else {
                        // Mutates the caller's IabResult in place. The unfinished marker stays set
                        // for a later retry.
                        result.mResponse = 1001;
                        result.mMessage = "Error deliver item to user";
                        onPurchaseFailed(result, info);
                    }
                } else {
                    // Verification failure: no delivery is tried and the marker stays set.
                    result.mResponse = 1002;
                    result.mMessage = "Error verify item";
                    onPurchaseFailed(result, info);
                }
            }

        }.start();
    }

    /**
     * Verify the credentials of the purchase item. Override this method for
     * custom verify. On default, the signature is checked against the public
     * key; without a public key this method returns true.
     *
     * @param p
     * @return true if verified, else return false.
     */
    protected boolean verifyPurchase(Purchase p) {
        // The key is read again on every call. Any null return skips the signature check entirely.
        String publicKey = getBase64PublicKey();
        if (publicKey != null) {
            Signature sig;
            try {
                sig = Signature.getInstance("SHA1withRSA");
                PublicKey pk = Security.generatePublicKey(publicKey);
                sig.initVerify(pk);
                // The RSA signature is checked over the bytes of the original JSON, against the
                // Base64-decoded signature string.
                sig.update(p.getOriginalJson().getBytes());

                if (!sig.verify(Base64.decode(p.getSignature()))) {
                    return false;
                }

                return true;
            } catch (NoSuchAlgorithmException e) {
            } catch (InvalidKeyException e) {
            } catch (SignatureException e) {
            } catch (Base64DecoderException e) {
            }

            // Any of the caught exceptions, such as a malformed key or signature, ends here as a
            // failed verification.
            return false;
        }

        return true;
    }

    protected boolean requireDeveloperPayload() {
        // Together with the default empty payload, this makes every purchase request fail with
        // 1004 until a subclass overrides one of the two methods.
        return true;
    }

    /**
     * Override to get developer payload. Default is empty payload. We encourage
     * you to override this methods to get the developer payload for security
     * reasons.
     *
     * @param productId is productid or subscriptionid
     */
    protected String getDeveloperPayload(String productId) {
        return "";
    }

    public void requestPurchase(final String sku, String itemType) {
        // Always asks for consumable. Only "inapp" items end up consumable, so
        // requestPurchase("x", "subs") gives mIsConsumable false.
        requestPurchase(sku, itemType, true);
    }

    public void requestPurchase(final String sku, final boolean consumable) {
        requestPurchase(sku, "inapp", consumable);
    }

    /**
     * A null or empty SKU returns silently with no callback. A null helper also produces no
     * callback.
     */
    void requestPurchase(final String sku, final String itemType, final boolean consumable) {
        Log.d("BillingService", "requestPurchase: " + sku);

        if (sku == null || sku.length() <= 0) {
            return;
        }

        if (mHelper != null) {
            // Captured so the later callbacks keep using this helper even if mHelper is set to
            // null in the meantime.
            final IabHelper helper = mHelper;

            helper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                @Override
                public void onIabSetupFinished(IabResult result) {
                    if (result.isSuccess()) {
                        new Thread() {
                            @Override
                            public void run() {
                                // The payload is fetched on the worker thread, so the override may
                                // block.
                                String developerPayload = getDeveloperPayload(sku);
                                if (requireDeveloperPayload()
                                    && (developerPayload == null || developerPayload.length() == 0)) {
                                    IabResult res = new IabResult(
                                        1004,
                                        "Developer payload is missing. If you plan to implement In app billing not using payload,"
                                        + " override requireDeveloperPayload() and return false.");
                                    onPurchaseFailed(res, null);
                                } else {
                                    // The purchase flow is launched from the handler's thread
                                    // rather than the worker thread.
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                helper.launchPurchaseFlow((Activity) mContext, sku, itemType, REQUEST_CODE,
                                                        new IabHelper.OnIabPurchaseFinishedListener() {
                                                    @Override
                                                            public void onIabPurchaseFinished(IabResult result, Purchase info) {
                                                        if (result.isSuccess()) {
                                                            // Consumable needs both the caller's flag and the
                                                            // "inapp" type. For example, consumable true with
                                                            // "subs" still gives false.
                                                            info.mIsConsumable = consumable && itemType.equals("inapp");
                                                            Log.d("BillingService", "is consumable: " + info.mIsConsumable);
                                                            handlingItem(info, result);
                                                        } else if (result.mResponse == -1005) {
                                                            Log.d("BillingService", "onPurchaseCancelled");
                                                            onPurchaseCancelled(result);
                                                        } else {
                                                            Log.d("BillingService", "onPurchaseFailed. Code = " + result.getResponse());

                                                            Purchase p = info;
                                                            // When the helper returns no purchase, a Purchase
                                                            // describing the request is built, so
                                                            // onPurchaseFailed always gets a non-null purchase
                                                            // on this path.
                                                            if (p == null) {
                                                                // no purchase came back, so build one describing the request
                                                                p = new Purchase();
                                                                p.mSku = sku;
                                                                p.mItemType = itemType;
                                                                p.mPackageName = mContext.getPackageName();
                                                                p.makeToken();
                                                            }

                                                            p.mIsConsumable = consumable && itemType.equals("inapp");
                                                            onPurchaseFailed(result, p);
                                                        }
                                                    }
                                                }, developerPayload);
                                            } catch (IllegalStateException e) {
                                                Log.d("BillingService", "IllegalStateException");
                                                // A launch that throws IllegalStateException is
                                                // reported as 1003 with a null purchase.
                                                IabResult res = new IabResult(
                                                    1003,
                                                    "IllegalStateException: Cannot start 2 purchases at the same time!");
                                                onPurchaseFailed(res, null);
                                            }
                                        }
                                    });
                                }
                            }
                        }.start();
                    } else {
                        Log.d("BillingService", "onGoogleInAppBillingSetupFailed");
                        // Setup failure goes only to onGoogleInAppBillingSetupFailed, never to
                        // onPurchaseFailed.
                        onGoogleInAppBillingSetupFailed(result);
                    }
                }
            });
        }
    }

    /**
     * Walks every purchase the inventory returns, whether or not it is marked locally. A purchase
     * is redelivered when it is not delivered, or restore is forced, and it verifies. Consumables
     * are then consumed, and success clears the marker and posts onSucceed. A failed delivery
     * posts onFailed. A skipped, unverified or failed-consume purchase gets no per-item callback.
     * If the query fails, only the completion callback is posted.
     */
    public void handleUnfinishedPurchases(final HandleUnfinishedPurchaseResult listener) {
        getInventory(new IabHelper.QueryInventoryFinishedListener() {

            @Override
            public void onQueryInventoryFinished(IabResult result, final Inventory inv) {
                if (result.isSuccess()) {
                    new Thread() {
                        @Override
                        public void run() {
                            postOnStartHandlingUnifinishedItems(listener);
                            List<Purchase> purchases = inv.getAllPurchases();
                            for (Purchase p : purchases) {
                                boolean success = false;
                                // Short-circuit order: alwaysTryToRestorePurchases runs only for
                                // delivered purchases, and verifyPurchase only once one of the
                                // first two allows delivery.
                                if ((!isSkuDelivered(p) || alwaysTryToRestorePurchases()) && verifyPurchase(p)) {
                                    boolean delivered = deliverItem(p);
                                    if (!delivered) {
                                        postOnRetryFailed(listener, p);
                                    } else if (p.isConsumable()) {
                                        try {
                                            mHelper.consume(p);
                                            success = true;
                                        } catch (IabException e) {
                                        }
                                    } else {
                                        success = true;
                                    }
                                }
                                if (success) {
                                    Inventory.markUnfinishedPurchase(mContext, p, false);
                                    postOnRetrySucceed(listener, p);
                                }
                            }
                            // Posted after every per-item callback from this loop, so the listener
                            // sees completion last.
                            postOnCompleteHandlingUnifinishedItems(listener);
                        };
                    }.start();
                } else {
                    postOnCompleteHandlingUnifinishedItems(listener);
                }
            }
        });
    }

    /**
     * Call this method to handle unfinished purchases, for example when the
     * application starts.
     */
    public void handleUnfinishedPurchases() {
        // Runs the recovery with no progress callbacks.
        handleUnfinishedPurchases(null);
    }

    /**
     * Same recovery as above, limited to purchases whose SKU, item type and consumable flag all
     * match. Start and completion are still posted when nothing matches.
     */
    public void handleUnfinishedPurchase(final String itemId, final String itemType,
            final boolean consumable, final HandleUnfinishedPurchaseResult listener) {
        getInventory(new IabHelper.QueryInventoryFinishedListener() {
            @Override
            public void onQueryInventoryFinished(IabResult result, final Inventory inv) {
                if (result.isSuccess()) {
                    new Thread() {
                        @Override
                        public void run() {
                            postOnStartHandlingUnifinishedItems(listener);
                            List<Purchase> purchases = inv.getAllPurchases();
                            for (Purchase p : purchases) {
                                if (p.getSku().equals(itemId) && p.getItemType().equals(itemType)
                                        && p.isConsumable() == consumable) {
                                    boolean success = false;
                                    if ((!isSkuDelivered(p) || alwaysTryToRestorePurchases()) && verifyPurchase(p)) {
                                        boolean delivered = deliverItem(p);
                                        if (!delivered) {
                                            postOnRetryFailed(listener, p);
                                        } else if (p.isConsumable()) {
                                            try {
                                                mHelper.consume(p);
                                                success = true;
                                            } catch (IabException e) {
                                            }
                                        } else {
                                            success = true;
                                        }
                                    }
                                    if (success) {
                                        Inventory.markUnfinishedPurchase(mContext, p, false);
                                        postOnRetrySucceed(listener, p);
                                    }
                                }
                            }
                            postOnCompleteHandlingUnifinishedItems(listener);
                        };
                    }.start();
                } else {
                    postOnCompleteHandlingUnifinishedItems(listener);
                }
            }
        });
    }

    /**
     * This method return the number of unfinished purchases but it is not an
     * accurate information, cause the loaded settings may not reflect current
     * data.
     */
    public int getUnfinishedPurchaseCount() {
        // Reads the local marker list only. It does not query the store.
        return Inventory.getUnfinishedPurchaseCount(mContext);
    }

    /**
     * These helpers ignore a null listener and post to mHandler, so callbacks arrive in posting
     * order on the handler's thread.
     */
    void postOnStartHandlingUnifinishedItems(final HandleUnfinishedPurchaseResult listener) {
        if (listener != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onStartHandlingUnfinishedPurchases();
                }
            });
        }
    }

    void postOnCompleteHandlingUnifinishedItems(final HandleUnfinishedPurchaseResult listener) {
        if (listener != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onCompleteHandlingUnifinishedPurchases();
                }
            });
        }
    }

    void postOnRetryFailed(final HandleUnfinishedPurchaseResult listener, final Purchase p) {
        if (listener != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onFailed(p);
                }
            });
        }
    }

    void postOnRetrySucceed(final HandleUnfinishedPurchaseResult listener, final Purchase p) {
        if (listener != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onSucceed(p);
                }
            });
        }
    }

    /**
     * Deliver the purchased item to user. You should override this method for
     * fully implement your in app billing system. For example, you can provide
     * more coins to user.
     *
     * @param p
     * @return true if the item was delivered.
     */
    protected abstract boolean deliverItem(Purchase p);

    /**
     * Check if purchased product is already delivered. If return true,
     * handleUnfinishedPurchases will not deliver it again unless
     * alwaysTryToRestorePurchases returns true.
     *
     * @param p
     * @return true if delivered.
     */
    protected abstract boolean isItemDelivered(Purchase p);

    /**
     * If return true, call deliverItem when you call
     * handleUnfinishedPurchases even if isItemDelivered return true. On default
     * value is false.
     */
    protected boolean alwaysTryToRestorePurchases() {
        // With true, already delivered purchases are still verified and delivered again during
        // recovery.
        return false;
    }

    /**
     * With no helper, the listener is called at once on the caller's thread with -1008 and a null
     * inventory. Otherwise the helper is set up and then queried. A setup failure or an
     * IllegalStateException from the query also becomes -1008 with a null inventory, so callers
     * must check isSuccess before touching the inventory.
     */
    public void getInventory(final IabHelper.QueryInventoryFinishedListener listener) {
        if (mHelper == null) {
            if (listener != null)
                listener.onQueryInventoryFinished(new IabResult(-1008,
                        "mHelper is null! Cannot do anything!"), null);
            return;
        }

        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                if (result.isSuccess()) {
                    try {
                        mHelper.queryInventoryAsync(listener);
                    } catch (IllegalStateException e) {
                        if (listener != null) {
                            IabResult err = new IabResult(-1008,
                                    "Billing service has been dispose off by another thread!");
                            listener.onQueryInventoryFinished(err, null);
                        }
                    }
                } else {
                    if (listener != null) {
                        IabResult err = new IabResult(-1008,
                                "Error setting up IAB: error code="
                                        + result.getResponse() + "; err mess="
                                        + result.getMessage());
                        listener.onQueryInventoryFinished(err, null);
                    }
                }
            }
        });
    }

    public void setupIAB(final IabHelper.OnIabSetupFinishedListener listener) {
        // When setup is already done, the listener gets a synthetic response 0 immediately instead
        // of a second startSetup.
        if (mHelper.mSetupDone) {
            if (listener != null) {
                listener.onIabSetupFinished(new IabResult(
                        0, "Setup successful"));
            }
            return;
        }

        mHelper.startSetup(listener);
    }

    public boolean handleOnActivityResult(Intent data) {
        Log.i("BillingService", "handleOnActivityResult");
        // Only the Intent comes from the caller. The request code and RESULT_OK are supplied here,
        // and the helper's return value is passed back.
        return mHelper.handleActivityResult(REQUEST_CODE, Activity.RESULT_OK, data);
    }

    @Override
    public void onPurchaseSucceed(final Purchase purchase) {
        if (mHelper != null) {
            // flagEndAsync runs on the calling thread before the listener is notified through the
            // handler.
            mHelper.flagEndAsync();
        }

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null)
                    mListener.onPurchaseSucceed(purchase);
            }
        });
    }

    @Override
    public void onPurchaseFailed(final IabResult result, final Purchase purchase) {
        // After dispose, nothing is posted and the listener never hears of the failure.
        if (mHelper != null) {
            mHelper.flagEndAsync();

            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (result.getResponse() == 7) {
                        purchase.isConsumable();
                    }

                    if (mListener != null)
                        mListener.onPurchaseFailed(result, purchase);
                }
            });
        }
    }

    @Override
    public void onPurchaseCancelled(final IabResult result) {
        mHelper.flagEndAsync();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null)
                    mListener.onPurchaseCancelled(result);
            }
        });
    }

    @Override
    public void onGoogleInAppBillingSetupFailed(final IabResult result) {
        // Unlike the purchase outcomes, no flagEndAsync call is made here.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null)
                    mListener.onGoogleInAppBillingSetupFailed(result);
            }
        });
    }

    public void dispose() {
        if (mHelper != null) {
            // After this, getInventory reports -1008 and requestPurchase does nothing, because the
            // helper is never rebuilt.
            mHelper.dispose();
        }
        mHelper = null;
    }

    /**
     * All four callbacks are posted through mHandler. Start and completion come as a pair only
     * when the inventory query succeeded; a failed query posts completion alone.
     */
    public interface HandleUnfinishedPurchaseResult {
        /**
         * This method will be called before any purchase is handled.
         */
        public void onStartHandlingUnfinishedPurchases();

        /**
         * This method will be called after the last purchase in the list has
         * been handled
         */
        public void onCompleteHandlingUnifinishedPurchases();

        /**
         * This method will be called when deliver an item has failed
         * 
         * @param p
         */
        public void onFailed(Purchase p);

        /**
         * This method will be called when deliver an item has succeeded
         * 
         * @param p
         */
        public void onSucceed(Purchase p);
    }
}
