/*
 * Shows user cards from a list of User objects: name, karma, rating, lifetime, nickname, an avatar
 * and an optional follow button. When a logged-in user taps the follow button, a BasePostTask
 * posts to a URL built from item.value. On an "ok" reply the task flips the value, saves the user
 * through UserHelper and refreshes that row. Avatars load through the ImageLoader singleton, and
 * displayedImages ensures the fade-in plays only the first time each URI is shown.
 */
package com.norvetro.geekhabr.adapters;

import android.graphics.Bitmap;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.core.geekhabr.norvetro.geekhabrcore.database.DbHelper;
import com.core.geekhabr.norvetro.geekhabrcore.database.UserHelper;
import com.core.geekhabr.norvetro.geekhabrcore.objects.User;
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

public class UserAdapter extends BaseAdapter {

    private ImageLoader imageLoader;
    /**
     * URIs whose avatar has already faded in. Wrapped as a synchronized list and never cleared, so
     * each URI animates at most once for this adapter.
     */
    private List<String> displayedImages;
    private List<User> userList = new ArrayList<>();

    public UserAdapter(ActionBarActivity context, String url){
        super(context, url);
        imageLoader = ImageLoader.getInstance();
        displayedImages = Collections.synchronizedList(new LinkedList<String>());
    }

    @Override
    public int getBasicItemCount() {
        return userList.size();
    }

    @Override
    public BaseHolder onCreateBasicItemViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.user_item, null);
        return new BaseHolder(v);
    }

    @Override
    public void onBindBasicItemView(BaseHolder bholder, final int position) {
        final ViewHolder holder = new ViewHolder(bholder.itemView);
        final User item = userList.get(position);

        holder.cardView.setCardBackgroundColor(cardColor);

        if (item.name != null) {
            holder.itemName.setText(item.name);
            holder.itemName.setTypeface(faceMedium);
        }

        if (item.karma != null) {
            holder.itemKarma.setText(item.karma);
        }

        if (item.rating != null) {
            holder.itemRating.setText(item.rating);
        }

        if (item.lifetime != null) {
            holder.itemLifeTime.setText(item.lifetime);
        }

        // Nickname is only ever made visible here. A null nickname leaves the view's visibility as
        // it was.
        if (item.nickname != null) {
            holder.itemNick.setVisibility(View.VISIBLE);
            holder.itemNick.setText(item.nickname);
        }

        // item.value is the action the button will perform. "unfollow" means the user is already
        // followed, so the tick icon is shown, while any other value shows the subscribe icon. A
        // null value hides the button.
        if (item.value != null) {
            holder.itemSubscribe.setVisibility(View.VISIBLE);

            if (item.value.equals("unfollow"))
                holder.itemSubscribe.setImageResource(R.drawable.tick_subscribed);
            else
                holder.itemSubscribe.setImageResource(R.drawable.action_subscribe);

            holder.itemSubscribe.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // isLogined is inherited from the base adapter. Users who are not logged in
                    // get a login prompt instead of a request.
                    if (!isLogined(item.url))
                        Utils.showLoginBar(context, "Только зарегистрированные пользователи могут подписываться", item.url);
                    else {
                        // The action word becomes part of the path. For example, value "follow"
                        // posts to "/json/users/follow/", and success turns the value into
                        // "unfollow" so the next tap posts the reverse.
                        String voteUrl = "/json/users/" + item.value + "/";
                        BasePostTask task = new BasePostTask(context){
                            @Override
                            protected JSONObject doInBackground(String[] params) {
                                // Adds the target user's nickname as the "login" field before the
                                // base task sends the request.
                                data.put("login", item.nickname);
                                return super.doInBackground(params);
                            }

                            @Override
                            protected void onPostExecute(JSONObject result) {
                                super.onPostExecute(result);
                                try {
                                    // Only a non-null reply whose "messages" string is "ok" counts
                                    // as success. A missing key throws JSONException, which shows
                                    // the same error bar.
                                    if (result != null && result.getString("messages").equals("ok")) {
                                        if (item.value.equals("follow"))
                                            item.value = "unfollow";
                                        else
                                            item.value = "follow";

                                        // Saves the flipped value to the database so the follow
                                        // state lasts beyond this list.
                                        DbHelper dbHelper = new DbHelper(context);
                                        new UserHelper(dbHelper.getDataBase()).updateItem(item);

                                        userList.set(position, item);
                                        // Notifies at list index + 1, the adapter position one
                                        // past the list index, so the button icon is redrawn for
                                        // the new value.
                                        notifyItemChanged(position + 1);
                                    } else {
                                        Utils.showToastBar(context, "Ошибка подписки");
                                    }

                                }catch (JSONException e) {
                                    Utils.showToastBar(context, "Ошибка подписки");
                                }
                            }
                        };
                        task.execute(voteUrl);
                    }
                }
            });

        }else {
            holder.itemSubscribe.setVisibility(View.GONE);
        }

        // Shows the empty placeholder until the loader delivers a non-null bitmap, which then
        // hides it.
        holder.itemAvatar.getEmpty().setVisibility(View.VISIBLE);

        imageLoader.displayImage(item.avatar, holder.itemAvatar.getImage(), new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (loadedImage != null) {
                    ImageView imageView = (ImageView) view;
                    holder.itemAvatar.getEmpty().setVisibility(View.GONE);
                    // Fades in only when this URI is not yet in displayedImages, then records the
                    // URI.
                    boolean firstDisplay = !displayedImages.contains(imageUri);
                    if (firstDisplay) {
                        FadeInBitmapDisplayer.animate(imageView, 500);
                        displayedImages.add(imageUri);
                    }
                }
            }
        });

        // The row click is attached only if a callback was set before this bind.
        if (mOnClickEvent != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnClickEvent.onClick(item);
                }
            });
        }

    }

    /**
     * Keeps the caller's list itself rather than a copy, so later addData calls append to that
     * same list.
     */
    public void changeData(ArrayList<User> list){
        this.userList = list;
        notifyDataSetChanged();
    }

    /**
     * Appends to whatever list is current, then redraws every row.
     */
    public void addData(ArrayList<User> list){
        for (User item:list)
            userList.add(item);
        notifyDataSetChanged();
    }

    /**
     * Returns the live list, not a copy, so the caller's changes show up at the next redraw.
     */
    public List<User> getList(){
        return userList;
    }

    @Override
    public int baseCount() {
        return 0;
    }

    public class ViewHolder extends BaseHolder {

        private final TextView itemName;
        private final TextView itemKarma;
        private final TextView itemRating;
        private final TextView itemLifeTime;
        private final TextView itemNick;
        private final FloatingActionButton itemSubscribe;
        private final ItemImageView itemAvatar;

        public ViewHolder(View view) {
            super(view);
            itemName     = (TextView) view.findViewById(R.id.userNameView);
            itemKarma    = (TextView) view.findViewById(R.id.userKarmaView);
            itemRating   = (TextView) view.findViewById(R.id.userRatingView);
            itemLifeTime = (TextView) view.findViewById(R.id.userLifeTimeView);
            itemNick     = (TextView) view.findViewById(R.id.userNickView);
            itemSubscribe= (FloatingActionButton) view.findViewById(R.id.userSubscribeView);
            itemAvatar   = (ItemImageView) view.findViewById(R.id.userAvatarView);
        }
    }

    public interface OnClickEvent {
        void onClick(User user);
    }

    private OnClickEvent mOnClickEvent;

    public void setOnClickEvent(OnClickEvent onClickEvent) {
        mOnClickEvent = onClickEvent;
    }
}
