/*
 * Shows comments in one page of a pager and loads them only once that page has been selected.
 * onPageSelect sets the inherited select flag and starts MyJsonTack if the adapter already exists
 * and holds no items. If the adapter does not exist yet, onActivityCreated starts the load because
 * select is already true. MyJsonTack returns cached comments at once when any exist and writes to
 * the cache only after a network fetch. NextPageTack appends later pages on footer clicks, and the
 * native ad is set up after each main load finishes.
 */
package com.norvetro.geekhabr.fragments.list;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.core.geekhabr.norvetro.geekhabrcore.database.CommentHelper;
import com.core.geekhabr.norvetro.geekhabrcore.database.DbHelper;
import com.core.geekhabr.norvetro.geekhabrcore.objects.BaseObject;
import com.core.geekhabr.norvetro.geekhabrcore.objects.Comment;
import com.core.geekhabr.norvetro.geekhabrcore.parser.CommentParser;
import com.core.geekhabr.norvetro.geekhabrcore.parser.PageParser;
import com.norvetro.geekhabr.adapters.BaseAdapter;
import com.norvetro.geekhabr.adapters.CommentAdapter;
import com.norvetro.geekhabr.classes.OnPageSelectedListener;

import java.util.ArrayList;

public class CommentPagerListFragment extends BaseListFragment implements CommentAdapter.OnClickEvent, BaseAdapter.OnClickFooterEvent, OnPageSelectedListener {

    /**
     * Added after the query on first creation so the search targets comments ordered by relevance.
     */
    private String commentsSearchParameter = "&target_type=comments&order_by=relevance";

    private CommentAdapter adapter;
    /**
     * Only the most recent task of each kind is kept, and those are the ones cancelled in
     * onDestroy.
     */
    private MyJsonTack task;
    private NextPageTack nextTask;

    @Override
    public BaseAdapter getAdapter() {
        return adapter;
    }

    @Override
    public boolean isConfiguration() {
        return getConfiguration();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // a restored url already holds the query
        if (savedInstanceState == null && search) {
            // For example, url "U" and query "Q" become
            // "UQ&target_type=comments&order_by=relevance".
            url = url + query + commentsSearchParameter;
        }
        setupRecyclerAdapter();
        // If the page is not selected yet, the load waits for onPageSelect.
        if (select) {
            startMyTask(url, false);
        }
    }

    @Override
    public void onPageSelect() {
        select = true;
        // The empty-list check stops reselection from reloading data already shown. A page whose
        // first load failed stays empty and loads again when it is selected again.
        if (adapter != null && adapter.getList().size() == 0) {
            startMyTask(url, false);
        }
    }

    @Override
    public void onPageUnselect() {

    }

    public static CommentPagerListFragment newInstance(String url, String title, String subTitle) {
        CommentPagerListFragment fragment = new CommentPagerListFragment();
        Bundle args = new Bundle();
        args.putString("_url", url);
        args.putString("_title", title);
        args.putString("_sub_title", subTitle);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Adds _search true and the query to the usual three arguments.
     */
    public static CommentPagerListFragment newInstanceSearch(String url, String title, String subTitle, String query) {
        CommentPagerListFragment fragment = new CommentPagerListFragment();
        Bundle args = new Bundle();
        args.putString("_url", url);
        args.putString("_title", title);
        args.putString("_sub_title", subTitle);
        args.putBoolean("_search", true);
        args.putString("_query", query);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The adapter calls back into this fragment for both item clicks and footer clicks.
     */
    public void setupRecyclerAdapter() {
        adapter = new CommentAdapter(activity, base_url);
        adapter.setOnClickEvent(this);
        adapter.setOnClickFooterEvent(this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onClick(Comment item) {
        // Opens the comment's URL in whatever app handles ACTION_VIEW.
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(item.url));
        activity.startActivity(i);
    }

    @Override
    public void onFooterClick() {
        // When isLoadPage is true, the next page is appended and the footer shows progress.
        // Otherwise the first page is reloaded as a retry.
        if (isLoadPage) {
            startNextPageTask(getNextUrl());
            adapter.setProgress(true);
            adapter.notifyDataSetChanged();
        } else {
            onRefresh();
        }
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        // refresh true bypasses the cache read.
        startMyTask(url, true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelled tasks skip onPostExecute, so the destroyed view is not updated.
        if (task != null) task.cancel(true);
        if (nextTask != null) nextTask.cancel(true);
    }

    private void startNextPageTask(String url) {
        nextTask = new NextPageTack(activity, url);
        nextTask.execute();
    }

    private void startMyTask(String url, boolean refresh) {
        task = new MyJsonTack(activity, url, refresh);
        task.execute();
    }

    /**
     * Fetches and appends a later page; no caching.
     */
    public class NextPageTack extends BaseListTask {

        public NextPageTack(Context context, String url) {
            super(context, new CommentParser(context, url), url);
            this.context = context;
        }

        @Override
        protected ArrayList<? extends BaseObject> doInBackground(Void... params) {
            return super.doInBackground(params);
        }

        @Override
        protected void onPostExecute(ArrayList<? extends BaseObject> result) {
            super.onPostExecute(result);
            // A null or empty page changes nothing.
            if (result != null && result.size() != 0) {
                adapter.addData((ArrayList<Comment>) result);
            }
        }
    }


    /**
     * Loads the first page from the cache or the network and replaces the adapter's list.
     */
    public class MyJsonTack extends BaseListFragment.BaseListTask {

        private boolean refresh = false;
        private String page_url;
        private ArrayList<Comment> list;

        public MyJsonTack(Context context, String url, boolean refresh) {
            super(context, new CommentParser(context, url), url);
            this.context = context;
            this.refresh = refresh;
            page_url = url;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            setProgress(true);
        }

        @Override
        protected ArrayList<? extends BaseObject> doInBackground(Void... params) {
            // The cache is read only for a normal load (not a refresh or a search) and only when
            // caching is enabled in prefs.
            if (!refresh && !search && prefs.isCacheData()) {
                list = new CommentHelper(new DbHelper(context).getDataBase()).getList(page_url);
                // On a non-empty cache hit, each comment's content blocks are rebuilt from its
                // stored message and the list is returned at once, so the cache is not rewritten.
                if (list.size() != 0) {
                    for (Comment item : list)
                        item.contents = new PageParser().getPostContentList(item.message);
                    return list;
                }
            }
            // Reached on refresh, search, caching off or an empty cache; a non-null fetched list
            // is saved under page_url.
            list = (ArrayList<Comment>) super.doInBackground(params);
            if (list != null && !search && prefs.isCacheData()) {
                new CommentHelper(new DbHelper(context).getDataBase()).insertList(list, page_url);
            }

            return list;
        }

        @Override
        protected void onPostExecute(ArrayList<? extends BaseObject> result) {
            super.onPostExecute(result);
            setProgress(false);
            // A null result keeps the old data and passes the error text. Otherwise the data is
            // replaced and the nothing-found text is passed.
            if (result != null) {
                adapter.changeData((ArrayList<Comment>) result);
                checkAdapterIsEmpty(adapter, "Ничего не найдено");
            } else {
                checkAdapterIsEmpty(adapter, "Произошла ошибка");
            }
            // Runs after every main load, including refreshes and failed loads.
            setupNativeAd();
        }
    }
}
