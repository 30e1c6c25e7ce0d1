/*
 * Shows company rows through the shared BaseAdapter and lets the user follow or unfollow a company
 * from its row. Each row shows a Company's name, fan count, index, post fields and icon. Rows come
 * from companyList, which changeData replaces and addData extends, and getBasicItemCount and
 * onBindBasicItemView read it by list index. A subscribe tap runs a BasePostTask. On an "ok" reply
 * the task flips the item's value, takes the new fan count, writes the item back through
 * CompanyHelper and re-notifies the row. Icons load through the shared ImageLoader, and
 * displayedImages records which URIs have already faded in.
 */
package com.norvetro.geekhabr.adapters;

import android.graphics.Bitmap;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.core.geekhabr.norvetro.geekhabrcore.database.CompanyHelper;
import com.core.geekhabr.norvetro.geekhabrcore.database.DbHelper;
import com.core.geekhabr.norvetro.geekhabrcore.objects.Company;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.norvetro.geekhabr.R;
import com.norvetro.geekhabr.classes.BaseHolder;
import com.norvetro.geekhabr.classes.Utils;
import com.norvetro.geekhabr.classes.tasks.BasePostTask;
import com.norvetro.geekhabr.view.ItemImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CompanyAdapter extends BaseAdapter {

    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * URIs whose icon has already played the fade-in. The synchronized wrapper serializes
     * concurrent adds and lookups. Entries are never removed, so the list grows by one for each
     * distinct icon URI shown.
     */
    private List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());
    /**
     * Backing rows indexed directly by bind position. changeData swaps this reference and addData
     * appends to it.
     */
    private ArrayList<Company> companyList = new ArrayList<>();

    public CompanyAdapter(ActionBarActivity context, String host) {
        super(context, host);
    }

    @Override
    public int baseCount() {
        return 20;
    }

    @Override
    public BaseHolder onCreateBasicItemViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.company_item, null);
        return new BaseHolder(v);
    }

    @Override
    public void onBindBasicItemView(final BaseHolder bholder, final int position) {
        // A fresh ViewHolder is built around the recycled item view on every bind, so the
        // findViewById lookups repeat each time.
        final ViewHolder holder = new ViewHolder(bholder.itemView);
        final Company item = companyList.get(position);
        holder.cardView.setCardBackgroundColor(cardColor);

        // Each text field is set only when non-null. A null field leaves whatever text the
        // recycled view last held.
        if (item.name != null) {
            holder.itemTitle.setText(item.name);
            holder.itemTitle.setTypeface(faceMedium);
        }

        if (item.fans != null) {
            holder.itemFans.setTypeface(faceMedium);
            // The raw fans string is passed through Utils.stripNonDigits before display.
            holder.itemFans.setText(Utils.stripNonDigits(item.fans));
        }

        if (item.index != null) {
            holder.itemIndex.setTypeface(faceMedium);
            holder.itemIndex.setText(item.index);
        }

        if (item.post != null) {
            holder.itemPost.setTypeface(faceRegular);
            holder.itemPost.setText(item.post);
        }

        if (item.posts != null) {
            holder.itemPosts.setTypeface(faceRegular);
            holder.itemPosts.setText(item.posts);
        }

        // "unfollow" shows the subscribed tick and any other non-null value shows the subscribe
        // icon. A null value hides the button entirely.
        if (item.value != null) {
            holder.itemSubscribe.setVisibility(View.VISIBLE);

            if (item.value.equals("unfollow"))
                holder.itemSubscribe.setImageResource(R.drawable.tick_subscribed);
            else
                holder.itemSubscribe.setImageResource(R.drawable.action_subscribe);

            holder.itemSubscribe.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.e("tr", "id " + item.id);
                    Log.e("tr", "value " + item.value);
                    // The login check uses the adapter's url rather than the company's. A
                    // logged-out user gets the login bar and no request is sent.
                    if (!isLogined(url))
                        Utils.showLoginBar(context, "Только зарегистрированные пользователи могут подписываться", url);
                    else {

                        // The current value becomes the path segment. For example, value "follow"
                        // posts to /json/corporation/follow/ and "unfollow" posts to
                        // /json/corporation/unfollow/.
                        String voteUrl = "/json/corporation/" + item.value + "/";

                        new BasePostTask(context) {
                            @Override
                            protected JSONObject doInBackground(String... urls) {
                                // company_id is added to the task's data before delegating to
                                // super.doInBackground with the same URLs.
                                data.put("company_id", item.id);
                                return super.doInBackground(urls);
                            }

                            @Override
                            protected void onPostExecute(JSONObject result) {
                                super.onPostExecute(result);
                                try {
                                    // fans_count_str is read before messages is checked, so a
                                    // reply without it throws JSONException and lands in the error
                                    // toast. A null result throws NullPointerException and is
                                    // handled the same way.
                                    String member = result.getString("fans_count_str");
                                    String messages = result.getString("messages");
                                    if (messages.equals("ok")) {
                                        // On "ok" the value flips, e.g. "follow" becomes
                                        // "unfollow". The next tap on this same item object then
                                        // posts the opposite action, and the next bind shows the
                                        // other icon.
                                        if (item.value.equals("follow"))
                                            item.value = "unfollow";
                                        else
                                            item.value = "follow";
                                        item.fans = member;
                                        // The changed item, with its new value and fan count, is
                                        // written back through CompanyHelper.updateItem on a
                                        // DbHelper database.
                                        new CompanyHelper(new DbHelper(context).getDataBase()).updateItem(item);
                                        companyList.set(position, item);
                                        // The notified position is position + 1, one past the
                                        // companyList index that was just set.
                                        notifyItemChanged(position + 1);
                                    } else {
                                        Utils.showToastBar(context, "Ошибка подписки");
                                    }
                                } catch (JSONException | NullPointerException e) {
                                    Utils.showToastBar(context, "Ошибка подписки");
                                }
                            }
                        }.execute(voteUrl);
                    }
                }
            });
        } else {
            holder.itemSubscribe.setVisibility(View.GONE);
        }
        // The empty placeholder shows until loading finishes. onLoadingComplete hides it only when
        // a bitmap actually arrived.
        holder.itemIcone.getEmpty().setVisibility(View.VISIBLE);
        imageLoader.displayImage(item.icone, holder.itemIcone.getImage(), new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (loadedImage != null) {
                    ImageView imageView = (ImageView) view;
                    holder.itemIcone.getEmpty().setVisibility(View.GONE);
                    // fade in only the first time an image is shown
                    boolean firstDisplay = !displayedImages.contains(imageUri);
                    // The 500 ms fade plays only on the first appearance of each URI. Later binds
                    // of the same icon skip the animation.
                    if (firstDisplay) {
                        FadeInBitmapDisplayer.animate(imageView, 500);
                        displayedImages.add(imageUri);
                    }
                }
            }
        });

        // The row click listener is attached only if an OnClickEvent was set before this bind, and
        // it hands over the bound Company.
        if (mOnClickEvent != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnClickEvent.onClick(item);
                }
            });
        }
    }

    @Override
    public int getBasicItemCount() {
        return companyList.size();
    }

    public class ViewHolder extends BaseHolder {

        private final TextView itemTitle;
        private final TextView itemFans;
        private final TextView itemIndex;
        private final TextView itemPost;
        private final TextView itemPosts;
        private final ItemImageView itemIcone;
        private final FloatingActionButton itemSubscribe;

        public ViewHolder(View view) {
            super(view);
            itemTitle = (TextView) view.findViewById(R.id.companyTitleView);
            itemFans = (TextView) view.findViewById(R.id.companyFansView);
            itemIndex = (TextView) view.findViewById(R.id.companyIndexView);
            itemPost = (TextView) view.findViewById(R.id.companyPostView);
            itemPosts = (TextView) view.findViewById(R.id.companyPostsView);
            itemIcone = (ItemImageView) view.findViewById(R.id.companyIconeView);
            itemSubscribe = (FloatingActionButton) view.findViewById(R.id.companySubscribeView);
        }
    }

    /**
     * Keeps the caller's list object itself, so later edits the caller makes to it reach the
     * adapter. Every row is then redrawn.
     */
    public void changeData(ArrayList<Company> list) {
        companyList = list;
        notifyDataSetChanged();
    }

    /**
     * Appends in order, then redraws all rows. An empty list still triggers the full refresh.
     */
    public void addData(ArrayList<Company> list) {
        for (Company item : list) {
            companyList.add(item);
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the live backing list, so changes to it affect the adapter's rows.
     */
    public ArrayList<Company> getList() {
        return companyList;
    }

    private OnClickEvent mOnClickEvent;

    public void setOnClickEvent(OnClickEvent onClickEvent) {
        mOnClickEvent = onClickEvent;
    }

    public interface OnClickEvent {
        void onClick(Company item);
    }
}
