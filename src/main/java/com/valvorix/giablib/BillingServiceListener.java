/*
 * Callbacks for the stages of one purchase. Failure and cancellation carry an IabResult, and the
 * setup-failure callback carries no purchase.
 */
package com.valvorix.giablib;

/**
 * Told of each stage of a purchase.
 */
public interface BillingServiceListener {
    void onStartHandlingPurchase(Purchase purchase);

    void onPurchaseSucceed(Purchase purchase);

    void onPurchaseFailed(IabResult result, Purchase purchase);

    void onPurchaseCancelled(IabResult result);

    void onGoogleInAppBillingSetupFailed(IabResult result);
}
