/*
 * Application subclass that records itself as the shared instance during construction and attaches
 * the error reporter to it. In onCreate it installs multidex, builds the preference helper, caches
 * the primary color and sets up the global image loader. The preference helper is held in a static
 * field, so getInstance and getPrefs rely on onCreate having already created it.
 */
package com.norvetro.geekhabr;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.norvetro.geekhabr.classes.ErrorReporter;
import com.norvetro.geekhabr.classes.PreferenceHelper;

public class App extends MultiDexApplication {
    private static PreferenceHelper prefs;
    public ErrorReporter err;
    private static App INSTANCE = null;

    public App() {
        // Stored before anything else, so code reached through the error reporter's Init can
        // already find this instance.
        INSTANCE = this;
        Log.e("tr", "app start");
        err = ErrorReporter.getInstance();
        err.Init(this);
        Log.e("tr", "app end");
    }

    public static App getInstance() {
        if (INSTANCE == null)
            INSTANCE = new App();
        // Preferences are re-initialised on every call, not only when the instance is first
        // created.
        prefs.initPrefs();

        return INSTANCE;
    }

    public PreferenceHelper getPrefs() {
        return prefs;
    }

    public int colorPrimary;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.e("tr", "app onCreate");
        // Every Throwable from setup is logged and swallowed, so startup continues even if the
        // preferences or the image loader could not be prepared.
        try {
            MultiDex.install(this);
            prefs = new PreferenceHelper(this);
            colorPrimary = prefs.getPrimaryColor();
            initImageLoader(this);
        } catch (Throwable e) {
            e.printStackTrace();
            Log.e("tr", "app onCreate :" + e.getMessage());
        }
    }

    /**
     * Refreshes the cached color value as a side effect, then returns the color's resource id
     * rather than the color itself.
     */
    public int getColorResPrimary() {
        colorPrimary = prefs.getPrimaryColor();
        return prefs.getPrimaryColorRes();
    }

    /**
     * Display defaults cache in memory and on disk, and RGB_565 uses 2 bytes per pixel instead of
     * 4. Worker threads run at priority 3 (5 minus 2), and the disk cache is capped at 52,428,800
     * bytes. LIFO loads the most recently requested image first.
     */
    public static void initImageLoader(Context context) {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .resetViewBeforeLoading()
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .diskCacheSize(50 * 1024 * 1024) // 50 Mb
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .defaultDisplayImageOptions(options)
                .build();
        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config);
    }

    public static boolean isKitKat() {
        // API level 19 is Android 4.4.
        return Build.VERSION.SDK_INT >= 19;
    }
}
