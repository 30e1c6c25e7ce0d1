/*
 * Groups three callback interfaces: one for a click on an image item, one for a video given its
 * HTML and link, and one for a gallery item list with the tapped position.
 */
package com.norvetro.upp;

import android.view.View;

import com.norvetro.upp.items.ItemImage;
import com.norvetro.upp.items.galery.ItemGalery;

import java.util.ArrayList;

public class ParserInterfaces {
    public interface OnImageClickListener{
        void onImageClick(View view, ItemImage item);
    }

    public interface OnVideoClickListener{
        void onVideoClick(View view,String html,String link);
    }

    public interface OnGallaryListener {
        void onGallaryClick(ArrayList<ItemGalery> list, int thisPos);
    }
}
