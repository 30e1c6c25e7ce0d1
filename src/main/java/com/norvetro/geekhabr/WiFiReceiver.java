/*
 * Logs whether Wi-Fi is connected or connecting each time a broadcast arrives, writing YES or NO
 * under the "tr" tag, and changes nothing else.
 */
package com.norvetro.geekhabr;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class WiFiReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager connMgr = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // A null Wi-Fi NetworkInfo counts as not connected.
        boolean isWifiConn = networkInfo != null && networkInfo.isConnectedOrConnecting();
        if (isWifiConn)
            Log.d("tr", "YES");
        else
            Log.d("tr", "NO");
    }
}
