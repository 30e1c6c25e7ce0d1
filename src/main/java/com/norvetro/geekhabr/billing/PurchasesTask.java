/*
 * Runs on a background thread to ask the billing service, passed as the first execute argument,
 * for owned in-app purchases, following continuation tokens across pages. doInBackground returns
 * true if any purchase exists. Response bundles are read through the string-key constants declared
 * below. The helper reformats product ids in readPurchase.
 */
package com.norvetro.geekhabr.billing;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.norvetro.geekhabr.classes.Utils;

import java.util.ArrayList;

import org.json.JSONObject;

public class PurchasesTask extends AsyncTask<IInAppBillingService, Void, Boolean> {

    Context context;
    private BillingHelper billingHelper;

    public PurchasesTask(Context context, BillingHelper billingHelper) {
        this.context = context;
        this.billingHelper = billingHelper;
    }

    @Override
    protected Boolean doInBackground(IInAppBillingService... params) {
        boolean result = false;
        String continuationToken = null;
        do {
            try {
                Bundle item = params[0].getPurchases(3, context.getPackageName(),
                        ITEM_TYPE_INAPP, continuationToken);
                Log.e("tr", "item: " + item.toString());
                int response = getResponseCodeFromBundle(item);

                ArrayList<String> purchaseDataList = item.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST);
                if (purchaseDataList != null && purchaseDataList.size() > 0) {
                    result = true;
                    break;
                } else {
                    continuationToken = item.getString(INAPP_CONTINUATION_TOKEN);
                    Log.e("tr", "token: " + continuationToken);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("tr", "e p: " + e.getMessage());
                break;
            }
        } while (!TextUtils.isEmpty(continuationToken));
        return result;
    }


    /**
     * Retrieves the response code associated with the request from the given bundle.
     */
    int getResponseCodeFromBundle(Bundle bundle) {
        // A missing code counts as OK (0). Integer values are used as-is and Long values are
        // narrowed by cast. Any other type throws a RuntimeException, which the catch in
        // doInBackground turns into a false result.
        Object o = bundle.get(RESPONSE_CODE);
        int response;
        if (o == null) {
            response = BILLING_RESPONSE_RESULT_OK;
        } else if (o instanceof Integer) {
            response = ((Integer) o).intValue();
        } else if (o instanceof Long) {
            response = (int) ((Long) o).longValue();
        } else {
            throw new RuntimeException("Unexpected type for bundle response code: " + o.getClass().getName());
        }
        return response;
    }

    /**
     * Bundle keys and values exchanged with the billing service. ITEM_TYPE_INAPP matches what
     * InAppProduct.getType returns for non-subscriptions.
     */
    public static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    public static final String RESPONSE_INAPP_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";

    public static final int BILLING_RESPONSE_RESULT_OK = 0;

    public static final String ITEM_TYPE_INAPP = "inapp";

    public static final String RESPONSE_INAPP_ITEM_LIST = "INAPP_PURCHASE_ITEM_LIST";
    public static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    public static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
    public static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";

    /**
     * Parses one purchase JSON entry and returns its productId reformatted by
     * BillingHelper.getProductId. Invalid JSON or a missing required key yields an empty string.
     */
    private String readPurchase(String purchaseData) {
        String productName = "";
        try {
            JSONObject jsonObject = new JSONObject(purchaseData);
            Utils.setLog("jsonObject: " + jsonObject);

            String orderId = jsonObject.optString("orderId");
            String packageName = jsonObject.getString("packageName");
            String productId = jsonObject.getString("productId");

            long purchaseTime = jsonObject.getLong("purchaseTime");
            int purchaseState = jsonObject.getInt("purchaseState");
            String developerPayload = jsonObject.optString("developerPayload");
            String purchaseToken = jsonObject.getString("purchaseToken");

            productName = billingHelper.getProductId(productId);
        } catch (Exception e) {

        }

        return productName;
    }
}
