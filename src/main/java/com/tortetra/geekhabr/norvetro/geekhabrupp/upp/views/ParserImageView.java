/*
 * A horizontally centred LinearLayout that holds one ImageView for an image found in parsed
 * content. Only the five-argument constructor builds the image: it fixes the URL, lays out the
 * ImageView, attaches the optional click listener and starts loading through ImageLoader. The two
 * standard constructors leave the layout empty.
 */
package com.tortetra.geekhabr.norvetro.geekhabrupp.upp.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tortetra.geekhabr.norvetro.geekhabrupp.upp.ParserInterfaces;

public class ParserImageView extends LinearLayout {

    private ParserInterfaces.OnImageClickListener imageClickListener;
    private ImageLoader imageLoader;

    public ParserImageView(Context context) {
        super(context, null);
    }

    public ParserImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ParserImageView(Context context, String src, ParserInterfaces.OnImageClickListener imageClickListener, int width, ImageLoader imageLoader) {
        super(context, null);
        this.imageClickListener = imageClickListener;
        // A null loader falls back to the shared ImageLoader instance.
        this.imageLoader = imageLoader != null ? imageLoader : ImageLoader.getInstance();
        this.initView(prepareImageUrl(src), width);
    }

    private void initView(final String url, int width) {
        setGravity(Gravity.CENTER_HORIZONTAL);

        ImageView image = new ImageView(getContext());
        // A positive width gives a fixed pixel width; zero or less fills the parent. The height
        // wraps, and adjustViewBounds keeps the image's aspect ratio within that width.
        image.setLayoutParams(new LinearLayout.LayoutParams(width > 0 ? width : ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        image.setAdjustViewBounds(true);

        // Without a listener the image does not react to taps.
        if (imageClickListener != null) {
            image.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener gets the prepared URL, which already has https: added when it
                    // had no scheme.
                    imageClickListener.onImageClick(view, url);
                }
            });
        }
        addView(image);
        // Loading starts after the view is added, so the bitmap lands in an image that is already
        // in the layout.
        imageLoader.displayImage(url, image);
    }

    /**
     * Ссылка без протокола (//host/path) получает https:
     */
    private String prepareImageUrl(String url) {
        // A null URL and any URL that does not start with "//" come back unchanged.
        if (url != null && url.startsWith("//"))
            url = "https:" + url;
        return url;
    }
}
