/*
 * Shows hub rows through the shared BaseAdapter and lets a logged-in user subscribe or
 * unsubscribe. Each row binds a Hub's title, description, member count, index and tags. Rows come
 * from hubList, which changeData sets and addData extends, and binding reads it by position. A
 * subscribe tap picks its endpoint from the hub's current value and posts hub_id with a
 * BasePostTask. On an "ok" reply it flips value, may refresh users, saves the hub through
 * HubHelper and re-notifies the row. An OnClickEvent, when set, receives the tapped Hub.
 */
package com.norvetro.geekhabr.adapters;

import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.core.geekhabr.norvetro.geekhabrcore.database.DbHelper;
import com.core.geekhabr.norvetro.geekhabrcore.database.HubHelper;
import com.core.geekhabr.norvetro.geekhabrcore.objects.Hub;
import com.norvetro.geekhabr.R;
import com.norvetro.geekhabr.classes.BaseHolder;
import com.norvetro.geekhabr.classes.Utils;
import com.norvetro.geekhabr.classes.tasks.BasePostTask;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class HubAdapter extends BaseAdapter {

    /**
     * Backing rows indexed by bind position. changeData replaces this reference and addData
     * appends to it.
     */
    private ArrayList<Hub> hubList = new ArrayList<>();

    @Override
    public int baseCount() {
        return 40;
    }

    public HubAdapter(ActionBarActivity context, String host) {
        super(context, host);
    }

    @Override
    public BaseHolder onCreateBasicItemViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.hub_item, null);
        return new BaseHolder(v);
    }

    @Override
    public void onBindBasicItemView(final BaseHolder bholder, final int position) {
        final ViewHolder holder = new ViewHolder(bholder.itemView);
        final Hub item = hubList.get(position);
        holder.cardView.setCardBackgroundColor(cardColor);

        if (item.title != null) {
            // A profiled hub gets a trailing asterisk, e.g. title "Java" with profiled true shows
            // "Java*".
            holder.itemTitle.setText(item.title + (item.profiled ? "*" : ""));
            holder.itemTitle.setTypeface(faceMedium);
        }

        if (item.deck != null) {
            holder.itemDeck.setTypeface(faceMedium);
            holder.itemDeck.setText(item.deck);
        }

        // Unlike title and deck, these three fields reset when null: users shows "0", and index
        // and tags show empty text. A recycled view therefore never carries another hub's values
        // in them.
        if (item.users != null) {
            holder.itemUsers.setTypeface(faceMedium);
            holder.itemUsers.setText(item.users);
        } else {
            holder.itemUsers.setText("0");
        }

        if (item.habraIndex != null) {
            holder.itemIndex.setTypeface(faceMedium);
            holder.itemIndex.setText(item.habraIndex);
        } else {
            holder.itemIndex.setText("");
        }

        if (item.tags != null) {
            holder.itemTags.setTypeface(faceRegular);
            holder.itemTags.setText(item.tags);
        } else {
            holder.itemTags.setText("");
        }

        // "unfollow" shows the subscribed tick and any other non-null value shows the subscribe
        // icon. A null value hides the button.
        if (item.value != null) {
            holder.fab.setVisibility(View.VISIBLE);
            if (item.value.equals("unfollow"))
                holder.fab.setImageResource(R.drawable.tick_subscribed);
            else
                holder.fab.setImageResource(R.drawable.action_subscribe);

            holder.fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Login is checked against the hub's own url, and that url is also passed to
                    // the login bar.
                    if (!isLogined(item.url))
                        Utils.showLoginBar(context, "Только зарегистрированные пользователи могут подписываться", item.url);
                    else {
                        // The endpoint defaults to unsubscribe and switches only for value
                        // "follow". Any other value, including "unfollow", posts to
                        // /json/hubs/unsubscribe/.
                        String voteUrl = "/json/hubs/unsubscribe/";
                        if (item.value.equals("follow"))
                            voteUrl = "/json/hubs/subscribe/";

                        new BasePostTask(context) {
                            @Override
                            protected JSONObject doInBackground(String... urls) {
                                // hub_id is added to the task's data before delegating to
                                // super.doInBackground with the endpoint URL.
                                data.put("hub_id", item.id);
                                return super.doInBackground(urls);
                            }

                            @Override
                            protected void onPostExecute(JSONObject result) {
                                super.onPostExecute(result);
                                try {
                                    // message is toasted for every reply that parses this far. A
                                    // non-ok reply therefore shows it and then the
                                    // subscription-error toast.
                                    String message = result.getString("message");
                                    String member = null;
                                    // members_count_str is optional. A missing key or a JSON null
                                    // leaves member null, so users keeps its old value.
                                    if(!result.isNull("members_count_str"))
                                        member = result.getString("members_count_str");
                                    String messages = result.getString("messages");
                                    Utils.showToastBar(context, message);
                                    if (messages.equals("ok")) {
                                        // Flipping value on the shared item decides the next tap.
                                        // For example, "follow" sends a subscribe call, becomes
                                        // "unfollow", and the next tap unsubscribes.
                                        if (item.value.equals("follow"))
                                            item.value = "unfollow";
                                        else
                                            item.value = "follow";
                                        if(member != null)
                                            item.users = member;
                                        // The updated hub is written back through
                                        // HubHelper.updateItem on a DbHelper database before the
                                        // row is refreshed.
                                        new HubHelper(new DbHelper(context).getDataBase()).updateItem(item);
                                        hubList.set(position, item);
                                        // The notified position is position + 1, one past the
                                        // hubList index that was just set.
                                        notifyItemChanged(position + 1);
                                    } else {
                                        Utils.showToastBar(context, "Ошибка подписки");
                                    }
                                } catch (JSONException | NullPointerException e) {
                                    // A null result, or a reply missing message or messages, ends
                                    // here with the subscription-error toast.
                                    Utils.showToastBar(context, "Ошибка подписки");
                                }
                            }
                        }.execute(voteUrl);
                    }
                }
            });
        } else {
            holder.fab.setVisibility(View.GONE);
        }
        // The row click listener is attached only if an OnClickEvent was set before this bind, and
        // it passes the bound Hub.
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
        return hubList.size();
    }

    public class ViewHolder extends BaseHolder {

        private final TextView itemTitle;
        private final TextView itemDeck;
        private final TextView itemUsers;
        private final FloatingActionButton fab;
        private final TextView itemIndex;
        private final TextView itemTags;

        public ViewHolder(View view) {
            super(view);
            itemTitle = (TextView) view.findViewById(R.id.hubTitleView);
            itemDeck = (TextView) view.findViewById(R.id.hubDeckView);
            itemUsers = (TextView) view.findViewById(R.id.hubPostCountView);
            fab = (FloatingActionButton) view.findViewById(R.id.hubSubscribeView);
            itemIndex = (TextView) view.findViewById(R.id.hubIndexView);
            itemTags = (TextView) view.findViewById(R.id.hubTagsView);
        }
    }

    /**
     * Keeps the caller's list object itself, so the caller's later edits reach the adapter. Every
     * row is then redrawn.
     */
    public void changeData(ArrayList<Hub> list) {
        hubList = list;
        notifyDataSetChanged();
    }

    /**
     * Appends in order, then redraws all rows, even when the given list is empty.
     */
    public void addData(ArrayList<Hub> list) {
        for (Hub item : list) {
            hubList.add(item);
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the live backing list, so changes to it affect the adapter's rows.
     */
    public ArrayList<Hub> getList() {
        return hubList;
    }

    private OnClickEvent mOnClickEvent;

    public void setOnClickEvent(OnClickEvent onClickEvent) {
        mOnClickEvent = onClickEvent;
    }

    public interface OnClickEvent {
        void onClick(Hub item);
    }
}
