/*
 * Holds the results of an inventory query: SKU details and purchases, each keyed by SKU. It also
 * keeps, in the SharedPreferences file "ufps", a comma-delimited list of "sku___consumable"
 * markers for purchases not yet fully handled. BillingService sets a marker before delivery and
 * clears it afterwards. addPurchase reads the markers back to set mMarkDeliveredLocally and
 * mIsConsumable on each purchase entering the inventory. A stored value looks like
 * ",coins___true,gem___false,".
 */
package com.valvorix.giablib;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Inventory {
    private Context mContext;

    Inventory(Context context) {
        this.mContext = context;
    }

    static SharedPreferences getUnfinishedSkuPrefs(Context context) {
        return context.getSharedPreferences("ufps", Context.MODE_PRIVATE);
    }

    /**
     * Mark unfinished purchase
     *
     * @param context
     * @param p  The purchase item
     * @param unfinished true if purchase item are unfinished  */
    static void markUnfinishedPurchase(Context context, final Purchase p, boolean unfinished) {
        // The in-memory flag is set to the argument before the stored list is updated.
        p.mMarkDeliveredLocally = unfinished;

        SharedPreferences prefs = getUnfinishedSkuPrefs(context);
        // The default "," means the list always starts and ends with a comma, so searching for
        // ",entry," matches whole entries only.
        String unfinishedSkus = prefs.getString("ufps", ",");

        // The key includes the consumable flag, so "coins___true" and "coins___false" are separate
        // entries.
        String theSku = p.mSku + "___" + p.mIsConsumable;
        if (unfinished) {
            // An entry already present is not added twice, so repeated marking leaves one entry.
            if (!unfinishedSkus.contains("," + theSku + ",")) {
                unfinishedSkus += theSku + ",";
                prefs.edit().putString("ufps", unfinishedSkus).commit();
            }
        } else {
            if (unfinishedSkus.contains("," + theSku + ",")) {
                // Replacing ",coins___true," with "," drops exactly that entry and keeps the
                // list's comma framing.
                unfinishedSkus = unfinishedSkus.replace("," + theSku + ",", ",");
                prefs.edit().putString("ufps", unfinishedSkus).commit();
            }
        }
    }

    /**
     * Get unfinished purchase count
     *
     * @param context
     * @return the number of unfinished purchases */
    public static int getUnfinishedPurchaseCount(Context context) {
        SharedPreferences prefs = getUnfinishedSkuPrefs(context);
        String unfinishedSkus = prefs.getString("ufps", ",");

        Log.d("Inventory", "getUnfinishedPurchaseCount: " + unfinishedSkus);
        // A limit of -1 keeps the empty leading and trailing parts. ",a,b," splits into four
        // parts, giving 2; the bare "," gives 2 - 2 = 0.
        return unfinishedSkus.split(",", -1).length - 2;
    }

    /**
     * Check if the purchase is unfinished.
     *
     * @param context
     * @param p
     * @return true if it is */
    static boolean isUnfinishedPurchase(Context context, final Purchase p) {
        String theSku = p.mSku + "___";

        SharedPreferences prefs = getUnfinishedSkuPrefs(context);
        String unfinishedSkus = prefs.getString("ufps", ",");

        // Prefix match after the leading comma, so ",coins___" matches an entry for coins with
        // either consumable flag.
        return unfinishedSkus.contains("," + theSku);
    }

    static boolean isConsumablePurchase(Context context, final Purchase p) {
        String theSku = p.mSku + "___true";

        SharedPreferences prefs = getUnfinishedSkuPrefs(context);
        String unfinishedSkus = prefs.getString("ufps", ",");

        // Needs an exact "sku___true" entry, so a purchase with no marker or a false marker counts
        // as not consumable.
        return unfinishedSkus.contains("," + theSku + ",");
    }

    /** The map of skus to SkuDetails objects */
    Map<String, SkuDetails> mSkuMap = new HashMap<String, SkuDetails>();

    // The map of SKUs to Purchase objects
    Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

    /**
     * Returns the listing details for an in-app product.
     *
     * @param sku The sku of the item in the list.
     */
    public SkuDetails getSkuDetails(String sku) {
        return mSkuMap.get(sku);
    }

    /**
     * Returns purchase information for a given product, or null if there is no purchase
     *
     * @param sku The sku of the item in the list.
     *
     */
    public Purchase getPurchase(String sku) {
        return mPurchaseMap.get(sku);
    }

    public boolean hasPurchase(String sku) {
        return mPurchaseMap.containsKey(sku);
    }

    public boolean hasDetails(String sku) {
        return mSkuMap.containsKey(sku);
    }

    /**
     * Removes a purchase from inventory. Does nothing if such a purchase
     * was not in inventory.
     *
     * @param sku  The sku of the item to be removed
     *
     */
    public void erasePurchase(String sku) {
        if (mPurchaseMap.containsKey(sku))
            mPurchaseMap.remove(sku);
    }

    /** Returns a list of all owned product IDs. */
    List<String> getAllOwnedSkus() {
        // Returns a copy, so changing the list does not touch the inventory.
        return new ArrayList<String>(mPurchaseMap.keySet());
    }

    /** Returns a list of all owned product IDs of a given type */
    List<String> getAllOwnedSkus(String itemType) {
        List<String> result = new ArrayList<String>();
        for (Purchase p : mPurchaseMap.values()) {
            if (p.getItemType().equals(itemType))
                result.add(p.getSku());
        }
        return result;
    }

    /** Returns a list of all purchases. */
    List<Purchase> getAllPurchases() {
        return new ArrayList<Purchase>(mPurchaseMap.values());
    }

    void addSkuDetails(SkuDetails d) {
        mSkuMap.put(d.getSku(), d);
    }

    void addPurchase(Purchase p) {
        // make sure the library still consider this item as unfinished
        // purchase
        if (isUnfinishedPurchase(mContext, p)) {
            // A purchase still listed locally is forced to not-delivered, so the recovery paths
            // attempt delivery.
            p.mMarkDeliveredLocally = false;
        }
        // Always overwrites the purchase's consumable flag with what the local list says.
        p.mIsConsumable = isConsumablePurchase(mContext, p);
        // Keyed by SKU, so a later purchase with the same SKU replaces the earlier one.
        mPurchaseMap.put(p.getSku(), p);
    }
}
