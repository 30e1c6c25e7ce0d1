/*
 * Adds an image, a company name, content text and an edit button to the post row views from
 * PostViewHolder. Each is looked up once per holder.
 */
package com.norvetro.geekhabr.classes;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvetro.geekhabr.R;
import com.norvetro.geekhabr.view.ItemImageView;

public class PostItemViewHolder extends PostViewHolder {

    public final ItemImageView itemImage;
    public final TextView itemCompany;
    public final TextView itemContent;
    public final ImageView itemEdit;

    public PostItemViewHolder(View v){
        super(v);

        // findViewById returns null for an id that is absent from the inflated layout, so these
        // fields can be null for such layouts.
        itemImage = (ItemImageView) v.findViewById(R.id.itemImageView);
        itemCompany = (TextView) v.findViewById(R.id.itemCompanyView);
        itemContent = (TextView) v.findViewById(R.id.itemTextView);
        itemEdit = (ImageView) v.findViewById(R.id.itemEditButton);
    }
}
