// Stand-in for the Appodeal ad SDK's NativeCallbacks (SDK not in the tree).
package com.appodeal.ads;

public interface NativeCallbacks {

    void onNativeLoaded();

    void onNativeFailedToLoad();

    void onNativeShown(NativeAd nativeAd);

    void onNativeClicked(NativeAd nativeAd);
}
