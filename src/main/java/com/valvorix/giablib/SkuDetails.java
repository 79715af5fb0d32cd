/*
 * Carries only a sku string, which package code sets directly and getSku reads.
 */
package com.valvorix.giablib;

/**
 * The details of an item for sale.
 */
public class SkuDetails {
    String mSku;

    public String getSku() {
        return mSku;
    }
}
