/*
 * Adapter over UserHubs whose hooks build and bind nothing and report zero basic items and zero
 * base count, so it shows no rows of its own. The list field starts empty and no method here reads
 * or fills it.
 */
package com.norvetro.geekhabr.adapters;

import android.content.Context;
import android.view.ViewGroup;

import com.core.geekhabr.norvetro.geekhabrcore.objects.UserHubs;
import com.norvetro.geekhabr.classes.BaseHolder;

import java.util.ArrayList;
import java.util.List;

public class UserHubsAdapter extends BaseAdapter {

    private List<UserHubs> list = new ArrayList<>();

    public UserHubsAdapter(Context context, String url) {
        super(context, url);
    }

    @Override
    public BaseHolder onCreateBasicItemViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    public void onBindBasicItemView(BaseHolder holder, int position) {

    }

    @Override
    public int getBasicItemCount() {
        return 0;
    }

    @Override
    public int baseCount() {
        return 0;
    }
}
