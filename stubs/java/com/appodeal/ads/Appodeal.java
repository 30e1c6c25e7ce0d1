// Stand-in for the Appodeal ad SDK's Appodeal entry point (SDK not in the tree).
// Ads load none: cache() reports onNativeFailedToLoad to the callbacks (posted, like a finished load),
// getNativeAds returns an empty list.
package com.appodeal.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class Appodeal {

    private static NativeCallbacks nativeCallbacks;

    public static void cache(Activity activity, int adTypes) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (nativeCallbacks != null) {
                    nativeCallbacks.onNativeFailedToLoad();
                }
            }
        });
    }

    public static void setNativeCallbacks(NativeCallbacks callbacks) {
        nativeCallbacks = callbacks;
    }

    public static List<NativeAd> getNativeAds(int count) {
        return new ArrayList<NativeAd>();
    }
}
