/*
 * Binds to the Play Store in-app billing service when constructed, keeps the bound interface and
 * passes it to a listener once the connection arrives. getInAppBillingService returns null before
 * the connection and after a disconnect. When onActivityResult sees request code 1234 with
 * response code 0, it broadcasts HeaderViewHolder.DISABLE_ACTION. It also offers device checks: a
 * scan of installed packages for a component name, and a probe of fixed directories for an su
 * binary. Call onDestroy to unbind the connection made in the constructor.
 */
package com.norvetro.geekhabr.billing;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.norvetro.geekhabr.classes.HeaderViewHolder;
import com.norvetro.geekhabr.classes.Utils;

import java.io.File;
import java.util.List;

import org.json.JSONObject;

public class BillingHelper {


    private Context context;
    private BillingListener listener;
    private IInAppBillingService inAppBillingService;

    /**
     * serviceConnection is a field initializer, which Java runs before this body, so it is
     * non-null when passed to bindService. setPackage limits the intent to the Play Store package.
     * The service field stays null until onServiceConnected runs asynchronously.
     */
    public BillingHelper(Context context, BillingListener listener) {
        this.context = context;
        this.listener = listener;

        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        context.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    public IInAppBillingService getInAppBillingService() {
        return inAppBillingService;
    }

    /**
     * Only request code 1234 is handled, and data must be non-null for it because getIntExtra is
     * called directly. A RESPONSE_CODE of 0 counts as success. A missing extra defaults to -1,
     * which does nothing.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1234) {
            int responseCode = data.getIntExtra("RESPONSE_CODE", -1);
            if (responseCode == 0) {
                String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
                String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");

                Intent iNew = new Intent();
                iNew.setAction(HeaderViewHolder.DISABLE_ACTION);
                context.sendBroadcast(iNew);
            }
        }
    }

    ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // asInterface wraps the raw binder so billing calls can be made. The listener is told
            // only after the field is set, so getInAppBillingService already returns the service
            // inside the callback.
            inAppBillingService = IInAppBillingService.Stub.asInterface(service);

            listener.onBillingConnected(inAppBillingService);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing the field makes getInAppBillingService return null until the service
            // connects again.
            inAppBillingService = null;
        }
    };


    /**
     * orderId and developerPayload use optString, so their absence is tolerated. The other keys
     * use getters that throw when the key is missing, and the empty catch swallows that.
     */
    private void readPurchase(String purchaseData) {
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
        } catch (Exception e) {

        }
    }

    /**
     * Returns true at the first installed package, skipping names containing com.google.android,
     * whose first declared service, or failing that first activity, has a class name containing
     * app[0]. Only the first argument is consulted, so at least one must be passed. A package that
     * cannot be found at lookup throws NameNotFoundException, which is logged and skipped.
     */
    public boolean checkPackage(String... app) {
        boolean result = false;

        PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> packages = packageManager.getInstalledPackages(PackageManager.GET_META_DATA);
        for (final PackageInfo packageInfo : packages) {
            if (packageInfo.packageName.contains("com.google.android")) {
                continue;
            }
            PackageInfo pi = null;
            try {
                pi = packageManager.getPackageInfo(packageInfo.packageName, PackageManager.GET_SERVICES);
                if (pi != null && pi.services != null && pi.services.length > 0 && pi.services[0].name.contains(app[0])) {
                    result = true;
                    break;
                } else {
                    pi = packageManager.getPackageInfo(packageInfo.packageName, PackageManager.GET_ACTIVITIES);
                    if (pi != null && pi.activities != null && pi.activities.length > 0 && pi.activities[0].name.contains(app[0])) {
                        result = true;
                        break;
                    } else {
                        result = false;
                    }
                }
                Utils.setLog("---------------------------------------------");
            } catch (PackageManager.NameNotFoundException e) {
                Log.e("tr", "e: " + e.getMessage());
            }
        }

        return result;
    }


    /**
     * Unbinds with the same context and connection passed to bindService in the constructor. The
     * connection is not cleared afterwards, so a second call would unbind an already unbound
     * connection.
     */
    public void onDestroy() {
        if (serviceConnection != null) {
            context.unbindService(serviceConnection);
        }
    }

    /**
     * True if a file named su exists in any directory listed in findBinary.
     */
    public boolean isRooted() {
        return findBinary("su");
    }

    /**
     * Splits on literal dots. Exactly five parts return the fourth and fifth joined by " - ", so
     * a.b.c.pro.year gives "pro - year". Any other count returns the input unchanged.
     */
    public String getProductId(String product) {
        Log.e("tr", "product: " + product);
        String q;
        String[] list = product.split("\\.");
        if (list.length == 5) {
            q = list[3] + " - " + list[4];
        } else {
            q = product;
        }
        return q;
    }

    /**
     * Concatenates each directory with the binary name in order and stops at the first path that
     * exists. Returns false if none does.
     */
    private boolean findBinary(String binaryName) {
        boolean found = false;
        if (!found) {
            String[] places = {"/sbin/", "/system/bin/", "/system/xbin/",
                    "/data/local/xbin/", "/data/local/bin/",
                    "/system/sd/xbin/", "/system/bin/failsafe/", "/data/local/"};
            for (String where : places) {
                if (new File(where + binaryName).exists()) {
                    found = true;
                    break;
                }
            }
        }
        return found;
    }
}
