/*
 * Loads a list of posts for a given url. One background task loads the first page, and another
 * appends further pages when the footer is tapped. The first-page task can serve a non-search list
 * from the post cache and writes fresh non-search results back to it. On success it resets the
 * stored page counter for this list to 1, and it sets up the native ad after every load. Both
 * tasks are kept in fields so onDestroy can cancel the latest of each.
 */
package com.norvetro.geekhabr.fragments.list;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.core.geekhabr.norvetro.geekhabrcore.database.DbHelper;
import com.core.geekhabr.norvetro.geekhabrcore.database.PostHelper;
import com.core.geekhabr.norvetro.geekhabrcore.objects.BaseObject;
import com.core.geekhabr.norvetro.geekhabrcore.objects.Post;
import com.core.geekhabr.norvetro.geekhabrcore.parser.PostsParser;

import java.util.ArrayList;

public class PostListFragment extends BasePostListFragment {
    private MyJsonTack task;
    private NextPageTack nextTask;

    public PostListFragment() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first load passes refresh true, so this list starts by fetching through the parser
        // rather than reading the post cache.
        getPage(true);
    }



    public static PostListFragment newInstance(String url, String base_url, String title, String sub_title) {
        PostListFragment fragment = new PostListFragment();
        Bundle args = new Bundle();
        args.putString("_url", url);
        args.putString("_title", title);
        args.putString("_sub_title", sub_title);
        args.putString("_base_url", base_url);
        fragment.setArguments(args);
        return fragment;
    }

    public static PostListFragment newInstanceSearch(String url, String base_url, String title, String sub_title, boolean search, String query) {
        PostListFragment fragment = new PostListFragment();
        Bundle args = new Bundle();
        args.putString("_url", url);
        args.putString("_title", title);
        args.putString("_sub_title", sub_title);
        args.putBoolean("_search", search);
        args.putString("_query", query);
        args.putString("_base_url", base_url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onFooterClick() {
        // When isLoadPage is false the footer reloads the first page via onRefresh.
        if (isLoadPage) {
            startNextPageTask(getNextUrl());
            // Footer progress is shown on the adapter, and notifyDataSetChanged redraws it
            // immediately.
            adapter.setProgress(true);
            adapter.notifyDataSetChanged();
        } else onRefresh();
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        getPage(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (task != null)
            task.cancel(true);
        if (nextTask != null)
            nextTask.cancel(true);
    }


    private void startNextPageTask(String url) {
        nextTask = new NextPageTack(activity, url);
        nextTask.execute();
    }

    @Override
    public void getPage(boolean refresh) {
        // The base getPage runs first, then a task is created from the current url.
        super.getPage(refresh);
        task = new MyJsonTack(activity, url, refresh);
        task.execute();
    }



    /**
     * Fetches one full page of posts and replaces the adapter contents; page_url keys both the
     * cache read and the cache write.
     */
    public class MyJsonTack extends BaseListTask {
        private boolean refresh = false;
        private String page_url;
        private ArrayList<Post> list;

        public MyJsonTack(Context context, String url, boolean refresh) {
            super(context, new PostsParser(context, url), url);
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
        protected ArrayList<? extends BaseObject> doInBackground(Void... voids) {
            // The cache is read only when not refreshing, not searching and caching is enabled;
            // both getPage calls in this class pass true, so neither of them reaches this branch.
            if (!refresh && !search && prefs.isCacheData()) {
                list = new PostHelper(new DbHelper(context).getDataBase()).readPosts(page_url);
                // An empty cached list counts as a miss and falls through to the parser; a hit
                // returns before the write below.
                if (list.size() != 0) return list;
                list = (ArrayList<Post>) super.doInBackground(voids);
            } else {
                list = (ArrayList<Post>) super.doInBackground(voids);
            }
            // A null list is treated as failure and not cached, and search results are never
            // stored.
            if (list != null) {
                if (!search && prefs.isCacheData())
                    new PostHelper(new DbHelper(context).getDataBase()).insertPosts(list, page_url);
            }
            return list;
        }

        @Override
        protected void onPostExecute(ArrayList<? extends BaseObject> result) {
            // Progress is cleared and the result applied before super.onPostExecute, which here
            // runs last.
            setProgress(false);
            if (result != null) {
                adapter.changeData((ArrayList<Post>) result);
                checkAdapterIsEmpty(adapter, "Ничего не найдено");
                // The per-list counter under "page_" plus the list name is set back to 1 only
                // after a successful first-page load, so a failed load keeps the old value.
                prefs.setInt("page_"+getListName(),1);
            } else {
                checkAdapterIsEmpty(adapter, "Произошла ошибка");
            }
            // The ad is set up after every first-page load, whether it succeeded or not.
            setupNativeAd();
            super.onPostExecute(result);
        }
    }

    public class NextPageTack extends BaseListTask {
        public NextPageTack(Context context, String url) {
            super(context, new PostsParser(context, url), url);
            this.context = context;
        }

        @Override
        protected void onPostExecute(ArrayList<? extends BaseObject> result) {
            super.onPostExecute(result);
            // Only non-empty pages are appended, so a null or empty page leaves the current list
            // unchanged.
            if (result != null && result.size() != 0) {
                adapter.addData((ArrayList<Post>) result);
            }
        }
    }


}
