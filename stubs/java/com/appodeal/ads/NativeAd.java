// Stand-in for the Appodeal ad SDK's NativeAd (SDK not in the tree). Only the members the program calls.
// The stand-in Appodeal never delivers one.
package com.appodeal.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

public interface NativeAd {

    String getTitle();

    String getDescription();

    float getRating();

    String getCallToAction();

    Bitmap getIcon();

    View getProviderView(Context context);

    void registerViewForInteraction(View view);
}
