/*
 * Shows a list of comments in a RecyclerView, loaded from a comments page URL or a search URL,
 * with an optional local cache and paging driven by the list footer. onActivityCreated finishes
 * the URL, builds the CommentAdapter and starts MyJsonTack, which reads the cache or the network
 * and replaces the adapter's data. Footer clicks start NextPageTack, which appends the next page.
 * The fragment and both task kinds share the adapter field and the inherited url, search, prefs
 * and isLoadPage state, so the adapter must exist before any task finishes. Pull-to-refresh, and a
 * footer click when no next page is available, both rerun the main task with the cache bypassed.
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

import java.util.ArrayList;

public class CommentListFragment extends BaseListFragment implements CommentAdapter.OnClickEvent, BaseAdapter.OnClickFooterEvent {

    /**
     * Appended once, after the query, to turn the base search URL into a comment search ordered by
     * relevance.
     */
    private String commentsSearchParameter = "&target_type=comments&order_by=relevance";

    private CommentAdapter adapter;
    /**
     * Latest main and next-page tasks; each start replaces the reference, so onDestroy cancels
     * only the most recent task of each kind.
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
        // The adapter is built before the first task starts because the task's onPostExecute
        // writes into it.
        setupRecyclerAdapter();
        // refresh is false here, so this first load may be served from the cache.
        startMyTask(url, false);

        // The fragment sets the toolbar title and subtitle itself only for this one subtitle
        // value.
        if (subTitle.equals("Пользователи")) {
            activity.setToolbarTitle(title);
            activity.setToolbarSubTitle(subTitle);
        }
        setupNativeAd();
    }

    /**
     * Arguments go into a Bundle, which Android keeps when the fragment is re-created.
     */
    public static CommentListFragment newInstance(String url, String title, String subTitle) {
        CommentListFragment fragment = new CommentListFragment();
        Bundle args = new Bundle();
        args.putString("_url", url);
        args.putString("_title", title);
        args.putString("_sub_title", subTitle);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Same as newInstance, plus _search set to true and the raw query, which onActivityCreated
     * appends to the URL on first creation.
     */
    public static CommentListFragment newInstanceSearch(String url, String title, String subTitle, String query) {
        CommentListFragment fragment = new CommentListFragment();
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
     * Registers this fragment for both item clicks and footer clicks.
     */
    public void setupRecyclerAdapter() {
        adapter = new CommentAdapter(activity, base_url);
        adapter.setOnClickEvent(this);
        adapter.setOnClickFooterEvent(this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onClick(Comment item) {
        // Hands the comment's own URL to whatever app handles ACTION_VIEW, such as a browser.
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(item.url));
        activity.startActivity(i);
    }

    @Override
    public void onFooterClick() {
        // When isLoadPage is true, the next page is fetched and the footer shows progress.
        // Otherwise the footer acts as a retry that reloads the first page.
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
        // refresh true skips the cache read and always fetches from the network.
        startMyTask(url, true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // cancel(true) interrupts the background work, and a cancelled AsyncTask does not run
        // onPostExecute, so the destroyed fragment's adapter is left alone.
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
     * Fetches a later page with a CommentParser and appends it; these results are never cached.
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
            // A null or empty page leaves the current list unchanged.
            if (result != null && result.size() != 0) {
                adapter.addData((ArrayList<Comment>) result);
            }
        }
    }


    /**
     * Loads the first page, using cached comments when allowed, and replaces the adapter's whole
     * list.
     */
    public class MyJsonTack extends BaseListFragment.BaseListTask {

        private boolean refresh = false;
        /**
         * URL used as the cache key for both reading and writing.
         */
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
            // Starting from an empty list makes the network fetch below run whenever the cache is
            // skipped or has no rows.
            list = new ArrayList<>();
            if (!refresh && !search && prefs.isCacheData()) {
                list = new CommentHelper(new DbHelper(context).getDataBase()).getList(page_url);
                // cached comments keep only the raw message, so rebuild the content blocks
                for (int i = 0; i < list.size(); i++) {
                    Comment item = list.get(i);
                    item.contents = new PageParser().getPostContentList(item.message);
                    list.set(i, item);
                }
            }
            // Example: with refresh false, caching on and two cached rows, the network is skipped.
            // With zero cached rows, or with refresh true, the parser fetches the page.
            if (refresh || list.size() == 0) {
                list = (ArrayList<Comment>) super.doInBackground(params);
            }
            // The final list, whether read from the cache or fetched, is written back under
            // page_url. A null network result is not stored and reaches onPostExecute as null.
            if (list != null && !search && prefs.isCacheData()) {
                new CommentHelper(new DbHelper(context).getDataBase()).insertList(list, page_url);
            }

            return list;
        }

        @Override
        protected void onPostExecute(ArrayList<? extends BaseObject> result) {
            super.onPostExecute(result);
            setProgress(false);
            // A null result keeps the old data and passes the error text to checkAdapterIsEmpty.
            // Otherwise the list is replaced first and the nothing-found text is passed.
            if (result != null) {
                adapter.changeData((ArrayList<Comment>) result);
                checkAdapterIsEmpty(adapter, "Ничего не найдено");
            } else {
                checkAdapterIsEmpty(adapter, "Произошла ошибка");
            }
        }
    }
}
