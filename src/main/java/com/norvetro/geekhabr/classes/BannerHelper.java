/*
 * Starts caching native ads through the Appodeal SDK and reports to a listener. The listener first
 * gets null right away, then the first loaded native ad, or null again on failure. Any throwable
 * during setup is logged and swallowed, so construction does not fail.
 */
package com.norvetro.geekhabr.classes;

import android.util.Log;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.NativeAd;
import com.appodeal.ads.NativeCallbacks;
import com.norvetro.geekhabr.activity.BaseActivity;

public class BannerHelper {

    public BannerHelper(BaseActivity activity, final BannerListener listener) {
        try {
            Log.e("NATIVE", "BannerHelper: " + activity);
            Appodeal.cache(activity, 512);
            // The listener receives null before the callbacks are registered and before any ad has
            // loaded.
            listener.onNativeAd(null);
            Appodeal.setNativeCallbacks(new NativeCallbacks() {
                @Override
                public void onNativeLoaded() {
                    Log.e("NATIVE", "onNativeLoaded");
                    // Takes the first of the ads returned, which assumes at least one is available
                    // once loading succeeds.
                    listener.onNativeAd(Appodeal.getNativeAds(1).get(0));
                }

                @Override
                public void onNativeFailedToLoad() {
                    Log.e("NATIVE", "onNativeFailedToLoad");
                    listener.onNativeAd(null);
                }

                @Override
                public void onNativeShown(NativeAd nativeAd) {

                }

                @Override
                public void onNativeClicked(NativeAd nativeAd) {

                }
            });
        } catch (Throwable e) {
            Log.e("tr", "e: " + e.getMessage());
            e.printStackTrace();
        }
    }

    public interface BannerListener {

        public void onNativeAd(NativeAd nativeAd);
    }
}
