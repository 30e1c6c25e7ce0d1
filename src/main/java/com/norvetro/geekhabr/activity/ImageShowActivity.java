/*
 * Full-screen image viewer. The image URL arrives as an Intent extra or from the saved Bundle, and
 * the toolbar shows it as its subtitle. refresh loads the picture into a zoomable TouchImageView
 * through the Universal Image Loader singleton. Tapping the image toggles the action bar through
 * the toolbarShown flag. When the bitmap arrives, the placeholder view is hidden and the window
 * background switches from black to a dark muted color that Palette takes from the image.
 * getDefaultIntent supplies a plain-text share Intent carrying the same URL.
 */
package com.norvetro.geekhabr.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.graphics.Palette;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.norvetro.geekhabr.R;
import com.norvetro.geekhabr.view.TouchImageView;

public class ImageShowActivity extends MediaActivity {

    /**
     * Extra and Bundle key for the image URL, shared by newInstance, onCreate and
     * onSaveInstanceState.
     */
    public static String URL_ARGUMENT = "url";
    private TouchImageView image;
    private String imageUrl;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private ActionBar ab;

    public static void newInstance(Context activity, String url) {
        Intent i = new Intent(activity, ImageShowActivity.class);
        i.putExtra(URL_ARGUMENT, url);
        activity.startActivity(i);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_show_fragment);
        image = (TouchImageView) findViewById(R.id.image_show);

        // The background stays black until a loaded image supplies its own color in refresh.
        getWindow().setBackgroundDrawable(new ColorDrawable(getResources()
                .getColor(android.R.color.black)));

        if (savedInstanceState == null)
            imageUrl = getIntent().getStringExtra(URL_ARGUMENT);
        else imageUrl = savedInstanceState.getString(URL_ARGUMENT);

        initToolbar(R.id.toolbar);
        ab = getSupportActionBar();
        setToolbarSubTitle(imageUrl);

        ab.setHomeButtonEnabled(true);
        ab.setDisplayHomeAsUpEnabled(true);
        toolbar.setBackgroundResource(R.color.image_toolbar);

        // Caps zoom at a factor of 10.0.
        image.setMaxZoom(10.0F);
        image.getImage().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // toolbarShown starts true, matching a visible action bar, so the first tap hides
                // the bar and the next tap shows it again.
                if (toolbarShown) {
                    ab.hide();
                    toolbarShown = false;
                } else {
                    ab.show();
                    toolbarShown = true;
                }
            }
        });

        refresh();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(URL_ARGUMENT, imageUrl);
    }

    private void refresh() {
        imageLoader.displayImage(imageUrl, image.getImage(), new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                // A failed load calls refresh again, which starts a new request for the same URL
                // with no delay and no attempt count.
                refresh();
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // Only a non-null bitmap hides the placeholder. Palette.generate then scans it
                // synchronously inside this callback.
                if (loadedImage != null) {
                    image.getEmpty().setVisibility(View.GONE);
                    Palette palette = Palette.generate(loadedImage);
                    int defaultBackgroundColor = getResources().getColor(R.color.background);
                    if (palette != null) {
                        // getDarkMutedColor falls back to the app's background color when the
                        // palette has no dark muted swatch.
                        getWindow().setBackgroundDrawable(new ColorDrawable(palette.getDarkMutedColor(defaultBackgroundColor)));
                    }
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
            }
        });
    }

    @Override
    public Intent getDefaultIntent() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, imageUrl);
        return intent;
    }

    /**
     * Read and flipped only by the tap listener set in onCreate.
     */
    boolean toolbarShown = true;
}
