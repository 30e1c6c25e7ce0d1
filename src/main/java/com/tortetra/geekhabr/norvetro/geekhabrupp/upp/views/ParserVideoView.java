/*
 * Builds a video preview block: a thumbnail ImageView with a play-button overlay stacked in a
 * FrameLayout. The four-argument constructor pulls a YouTube video id out of the source URL and
 * builds a thumbnail URL from it. It hands that URL to the Universal Image Loader and wires the
 * play button to report clicks with the source and id. When the thumbnail finishes loading, the
 * image switches to a fixed-height crop.
 */
package com.tortetra.geekhabr.norvetro.geekhabrupp.upp.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.tortetra.geekhabr.norvetro.geekhabrupp.R;
import com.tortetra.geekhabr.norvetro.geekhabrupp.upp.ParserInterfaces;
import com.tortetra.geekhabr.norvetro.geekhabrupp.upp.Utils;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ParserVideoView extends FrameLayout {

    private ParserInterfaces.OnVideoClickListener videoClickListener;
    private ImageLoader imageLoader;
    /**
     * YouTube id parsed in initView; it stays null when src matches neither URL form and is passed
     * to the click listener as is.
     */
    private String id;

    private List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

    /**
     * Only the four-argument constructor builds children, so these two leave the view empty with
     * no image loader.
     */
    public ParserVideoView(Context context) {
        super(context, null);
    }

    public ParserVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public ParserVideoView(Context context, String src, ParserInterfaces.OnVideoClickListener videoClickListener, ImageLoader imageLoader) {
        super(context, null);
        this.imageLoader = imageLoader;
        this.videoClickListener = videoClickListener;
        this.initView(src);
    }




    private void initView(final String src){

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setLayoutParams(params);

        final ImageView image = new ImageView(getContext());
        image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        ViewGroup.LayoutParams playButtonParams = new ViewGroup.LayoutParams(Utils.pxToDp(this.getContext(), 50),
                Utils.pxToDp(this.getContext(), 50));
        ImageView playButton = new ImageView(this.getContext());
        playButton.setLayoutParams(playButtonParams);
        playButton.setScaleType(ImageView.ScaleType.CENTER_CROP);
        playButton.setImageResource(R.drawable.youtube_play);


        LinearLayout layout = new LinearLayout(this.getContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layout.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER);
        layout.setLayoutParams(layoutParams);
        layout.addView(playButton);
        // FrameLayout draws children in the order they are added, so the full-size layout holding
        // the centred play button sits over the thumbnail.
        this.addView(image);
        this.addView(layout);
        String previewUrl = null;
        if (src != null) {
            // The embed form takes the 11 characters after "embed/", e.g.
            // ".../embed/abcdefghijk?rel=0" gives "abcdefghijk", and needs at least 11 there or
            // substring throws. The short form keeps everything after "be/", so "youtu.be/xyz"
            // gives "xyz".
            if (src.contains("youtube") && src.contains("embed/"))
                this.id = src.substring(src.indexOf("embed/") + 6, src.indexOf("embed/") + 17);
            else if (src.contains("youtu.be")) this.id = src.substring(src.indexOf("be/") + 3, src.length());


            if (this.id != null) previewUrl = "http://img.youtube.com/vi/" + this.id + "/0.jpg";
            // The handler is attached only when a listener was given, and it reports the original
            // src with the parsed id, which may be null.
            if(videoClickListener!=null){


                playButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        videoClickListener.onVideoClick(view, src, id);
                    }
                });
            }
            imageLoader.displayImage(previewUrl, image, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // Once loaded, the thumbnail gets full width and a height of
                    // Utils.pxToDp(context, 250), cropped to fill, in place of the CENTER_INSIDE
                    // fit used before.
                    FrameLayout.LayoutParams imgparams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.pxToDp(ParserVideoView.this.getContext(), 250));
                    image.setLayoutParams(imgparams);
                    image.setScaleType(ImageView.ScaleType.CENTER_CROP);

                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });
        }
    }

    /**
     * Multiplies by display density and truncates, e.g. 50 dp at density 2.0 gives 100 and 15 dp
     * at 1.5 gives 22.
     */
    public static int dpToPx(Context context, int dp){
        return (int) (dp * context.getResources().getDisplayMetrics().density);

    }

    private String prepareImageUrl(String url) {
        if (url != null && url.length() >= 5) {
            if (!url.contains("https:"))
                url = "https:" + url;
            if (!url.startsWith("https:"))
                url = "https:" + url;
        }
        return url;
    }


}
