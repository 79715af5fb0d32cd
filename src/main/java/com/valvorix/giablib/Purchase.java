/*
 * Holds one in-app purchase, either parsed from Play's purchase JSON or left empty by the
 * no-argument constructor so package code can set the fields directly. The JSON constructor reads
 * productId, packageName, purchaseToken and developerPayload with optString, so missing keys
 * become empty strings rather than errors. It also keeps the raw JSON and the signature as given.
 */
package com.valvorix.giablib;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as Google Play reports it (its JSON and signature), or as built from a request that
 * brought none back.
 */
public class Purchase {
    String mItemType;
    String mSku;
    String mPackageName;
    String mToken;
    String mDeveloperPayload;
    String mOriginalJson;
    String mSignature;
    boolean mIsConsumable;
    /**
     * Starts true, so isDelivered reports true unless package code clears it.
     */
    boolean mMarkDeliveredLocally = true;

    public Purchase() {
    }

    public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        mItemType = itemType;
        mSku = o.optString("productId");
        mPackageName = o.optString("packageName");
        mToken = o.optString("purchaseToken");
        mDeveloperPayload = o.optString("developerPayload");
        mOriginalJson = jsonPurchaseInfo;
        mSignature = signature;
    }

    void makeToken() {
        // Builds a local token from the package, the sku and the current time; for example,
        // package p, sku s and time 42 give p:s:42.
        mToken = mPackageName + ":" + mSku + ":" + System.currentTimeMillis();
    }

    public boolean isDelivered() {
        return mMarkDeliveredLocally;
    }

    public boolean isConsumable() {
        return mIsConsumable;
    }

    public String getSku() {
        return mSku;
    }

    public String getItemType() {
        return mItemType;
    }

    public String getOriginalJson() {
        return mOriginalJson;
    }

    public String getSignature() {
        return mSignature;
    }
}
