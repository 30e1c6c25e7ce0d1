/*
 * Builds a sideways-scrolling strip of gallery thumbnails from HTML. Each a element gives an
 * ItemGalery: its data-full attribute is the full URL and the src of its first img is the preview.
 * Universal Image Loader loads the previews into ImageViews, and a tap on a thumbnail reports the
 * whole list and the tapped index to the listener. If anything throws during building, the message
 * is logged and no strip is added, because addView is the last step.
 */
package com.tortetra.geekhabr.norvetro.geekhabrupp.upp.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tortetra.geekhabr.norvetro.geekhabrupp.upp.ParserInterfaces;
import com.tortetra.geekhabr.norvetro.geekhabrupp.upp.items.galery.ItemGalery;

import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class ParserItcGaleryView extends HorizontalScrollView {

    private ParserInterfaces.OnGallaryListener galleryListener;
    /**
     * The shared instance of Universal Image Loader, used to load every preview into its
     * ImageView.
     */
    private ImageLoader imageLoader = ImageLoader.getInstance();

    public ParserItcGaleryView(Context context) {
        super(context, null);
    }

    public ParserItcGaleryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ParserItcGaleryView(Context context, String html,
            ParserInterfaces.OnGallaryListener listener) {
        super(context, null);
        this.galleryListener = listener;
        initView(html);
    }

    private void initView(String inputHtml) {

        try {
            Document doc = Jsoup.parse(inputHtml);
            Elements items = doc.select("a");

            // The whole list is built before any view is created, so every click listener receives
            // the same complete list.
            ArrayList<ItemGalery> glist = new ArrayList<>();
            for(Element item: items) {
                ItemGalery ig = new ItemGalery();
                Element img = item.select("img").first();
                ig.full = item.attr("data-full");
                // An a element with no img makes img null here. The resulting exception is caught
                // below and the whole gallery is dropped.
                ig.prev = img.attr("src");

                glist.add(ig);
            }

            LinearLayout mainLayout = new LinearLayout(getContext());
            mainLayout.setOrientation(LinearLayout.HORIZONTAL);

            // Добавляем картинки в контейнер:
            // каждая картинка представляет собой ImageView
            for(int i = 0; i < glist.size(); i++) {
                final ItemGalery item = glist.get(i);
                // Copied into a final local so the anonymous listener captures the index of its
                // own image.
                final int position = i;
                ImageView imageView = new ImageView(getContext());
                // Ten pixels of right padding separate neighbouring thumbnails.
                imageView.setPadding(0, 0, 10, 0);
                // Without a listener the thumbnails are shown but no click handler is set.
                if(galleryListener != null) {
                    imageView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            galleryListener.onGallaryClick(glist, position);
                        }
                    });
                }
                imageLoader.displayImage(item.prev, imageView);
                mainLayout.addView(imageView);
            }

            addView(mainLayout);
        } catch(Throwable t) {
            // Logs only the exception message under the "upv" tag.
            Log.e("upv", "galery: ERROR - " + t.getMessage());
        }
    }
}
