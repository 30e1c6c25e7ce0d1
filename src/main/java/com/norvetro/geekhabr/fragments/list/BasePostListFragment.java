/*
 * Base for fragments that list posts through a PostAdapter. Once the activity exists, the fragment
 * builds the adapter and registers itself for item clicks, long clicks and footer clicks. A tap
 * opens either the cached-list pager or a single post page, and a long press shares the post.
 */
package com.norvetro.geekhabr.fragments.list;

import android.os.Bundle;

import com.core.geekhabr.norvetro.geekhabrcore.database.DbHelper;
import com.core.geekhabr.norvetro.geekhabrcore.database.PostHelper;
import com.core.geekhabr.norvetro.geekhabrcore.objects.Post;
import com.norvetro.geekhabr.activity.PostActivity;
import com.norvetro.geekhabr.activity.PostPagerActivity;
import com.norvetro.geekhabr.adapters.BaseAdapter;
import com.norvetro.geekhabr.adapters.PostAdapter;
import com.norvetro.geekhabr.classes.Utils;

public abstract class BasePostListFragment extends BaseListFragment implements PostAdapter.OnClickEvent, PostAdapter.OnLongClickEvent, BaseAdapter.OnClickFooterEvent {

    public PostAdapter adapter;

    @Override
    public BaseAdapter getAdapter() {
        return adapter;
    }

    @Override
    public boolean isConfiguration() {
        return getConfiguration();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // a restored url already holds the query
        if (savedInstanceState == null && search) url += query;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupRecyclerAdapter();
    }

    public void setupRecyclerAdapter() {
        // A new adapter replaces any earlier one each time the fragment's activity is created.
        adapter = new PostAdapter(activity, this, base_url);
        adapter.setOnClickEvent(this);
        adapter.setOnLongClickEvent(this);
        adapter.setOnClickFooterEvent(this);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Does nothing in this class; subclasses supply the loading.
     */
    public void getPage(boolean refresh) {
    }

    /**
     * A cached list (table_post_list under getListName()) opens in the pager, any other in PostActivity.
     */
    @Override
    public void onClick(Post item) {
        if (prefs.isCacheData() && !search && !(this instanceof SavePostListFragment)) {
            // the cache holds the first page only: the pager gets every page shown
            new PostHelper(new DbHelper(activity).getDataBase()).insertPosts(adapter.getList(), getListName());
            // The tapped post's place in the adapter list, which is the list just stored, becomes
            // the pager's start position.
            PostPagerActivity.newInstance(activity, getListName(), adapter.getList().indexOf(item), title, subTitle);
        } else
            PostActivity.newInstance(activity, item.url, base_url, item.title, subTitle);
    }

    @Override
    public void onLongClick(Post item) {
        // The share text is the post title followed by its URL, as built in Utils.sharePage.
        Utils.sharePage(activity, item.title, item.url, "Поделиться");
    }
}
