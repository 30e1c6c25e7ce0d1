/*
 * Describes one store product with its price details. getSku returns productId, and getType maps
 * isSubscription to the store item type string "subs" or "inapp".
 */
package com.norvetro.geekhabr.billing;

import com.core.geekhabr.norvetro.geekhabrcore.objects.BaseObject;

public class InAppProduct extends BaseObject {

    public String productId;
    public String storeName;
    public String storeDescription;
    public String price;
    public int priceAmountMicros;
    public String currencyIsoCode;

    public boolean isSubscription;
    public boolean error;

    public String getSku() {
        return productId;
    }

    public String getType() {
        return isSubscription ? "subs" : "inapp";
    }
}
