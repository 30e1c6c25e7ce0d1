/*
 * Shows a hub list inside a pager page and defers its first load until the page is selected, so
 * pages that are never opened load nothing. The select flag links the two entry points.
 * onPageSelect may run before the view exists; in that case it only records the selection, and
 * onActivityCreated performs the load once the adapter is built. Loading, caching, footer paging,
 * refresh and task cancellation follow the same path as the non-pager hub list, and item taps open
 * a hub or company screen depending on the url.
 */
package com.norvetro.geekhabr.fragments.list;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.core.geekhabr.norvetro.geekhabrcore.database.DbHelper;
import com.core.geekhabr.norvetro.geekhabrcore.database.HubHelper;
import com.core.geekhabr.norvetro.geekhabrcore.objects.BaseObject;
import com.core.geekhabr.norvetro.geekhabrcore.objects.Hub;
import com.core.geekhabr.norvetro.geekhabrcore.parser.HubsParser;
import com.norvetro.geekhabr.activity.CompanyShowActivity;
import com.norvetro.geekhabr.activity.HubShowActivity;
import com.norvetro.geekhabr.adapters.BaseAdapter;
import com.norvetro.geekhabr.adapters.HubAdapter;
import com.norvetro.geekhabr.classes.OnPageSelectedListener;

import java.util.ArrayList;

public class HubsPagerListFragment extends BaseListFragment implements HubAdapter.OnClickEvent, BaseAdapter.OnClickFooterEvent, OnPageSelectedListener {
    private HubAdapter adapter;
    private PageTask task;
    private NextPageTack nextTask;
    /**
     * For search lists this is appended after the query, so a query of "java" ends the url with
     * "java&target_type=hubs&order_by=relevance".
     */
    private String hubsSearchParameter = "&target_type=hubs&order_by=relevance";

    @Override
    public boolean isConfiguration() {
        return getConfiguration();
    }

    public BaseAdapter getAdapter() {
        return adapter;
    }

    public HubsPagerListFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // a restored url already holds the query
        if (savedInstanceState == null && search) url += query + hubsSearchParameter;
        // The adapter is built before the select check, because onPageSelect only loads when an
        // adapter exists.
        setupRecyclerAdapter();
        // select is already true if onPageSelect ran before this point; that call found a null
        // adapter and skipped the load, so calling it here performs the deferred load.
        if (select) {
            Log.e("tr", "onActivityCreated select");
            onPageSelect();
        }
    }

    @Override
    public void onPageSelect() {
        // Recorded first, so a call that arrives before onActivityCreated is not lost.
        select = true;
        // Loads only when the adapter exists and is empty, so returning to a page that shows items
        // neither reloads it nor sets up the ad again; a page whose last load came back empty or
        // failed is loaded again on the next selection.
        if (adapter != null && adapter.getList().size() == 0) {
            getPage(url, false);
            setupNativeAd();
        }
    }

    /**
     * Nothing happens on leaving the page; running tasks keep going and are cancelled only in
     * onDestroy.
     */
    @Override
    public void onPageUnselect() {

    }


    public static HubsPagerListFragment newInstance(String url, String title, String sub_title) {
        HubsPagerListFragment fragment = new HubsPagerListFragment();
        Bundle args = new Bundle();
        args.putString("_url", url);
        args.putString("_title", title);
        args.putString("_sub_title", sub_title);
        fragment.setArguments(args);
        return fragment;
    }

    public static HubsPagerListFragment newInstanceSearch(String url, String title, String sub_title, String query) {
        HubsPagerListFragment fragment = new HubsPagerListFragment();
        Bundle args = new Bundle();
        args.putString("_url", url);
        args.putString("_title", title);
        args.putString("_sub_title", sub_title);
        args.putBoolean("_search", true);
        args.putString("_query", query);
        fragment.setArguments(args);
        return fragment;
    }

    public void setupRecyclerAdapter() {
        adapter = new HubAdapter(activity, base_url);
        adapter.setOnClickEvent(this);
        adapter.setOnClickFooterEvent(this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onClick(Hub item) {
        // "/hub/" is checked first, so a url containing both parts opens the hub screen; a url
        // with neither part is ignored.
        if (item.url.contains("/hub/"))
            HubShowActivity.newInstance(activity, item.url, subTitle, item.title);
        else if (item.url.contains("/company/"))
            CompanyShowActivity.newInstance(activity, item.url, subTitle, item.title);
    }

    @Override
    public void onFooterClick() {
        // When isLoadPage is false the footer reloads the first page through onRefresh instead of
        // fetching the next one.
        if (isLoadPage) {
            startNextPageTask(getNextUrl());
            adapter.setProgress(true);
            adapter.notifyDataSetChanged();
        } else onRefresh();
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        // Passing true bypasses the cache read, but the fresh list is still written to the cache
        // for non-search lists.
        getPage(url, true);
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

    private void getPage(String url, boolean refresh) {
        task = new PageTask(activity, url, refresh);
        task.execute();
    }

    /**
     * Loads one full page and replaces the adapter contents; page_url is the key for both the
     * cache read and the cache write.
     */
    public class PageTask extends BaseListTask {

        private ArrayList<Hub> list;
        private String page_url;
        private boolean refresh = false;

        public PageTask(Context context, String url, boolean refresh) {
            super(context, new HubsParser(context, url), url);
            this.context = context;
            page_url = url;
            this.refresh = refresh;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            setProgress(true);
        }

        @Override
        protected ArrayList<? extends BaseObject> doInBackground(Void... voids) {
            // The cache lookup applies only to a first load of a non-search list with caching on;
            // an empty cached list is a miss and goes to the parser.
            if (!refresh && !search && prefs.isCacheData()) {
                list = new HubHelper(new DbHelper(context).getDataBase()).getHubs(page_url);
                // On a hit the method returns before the write below, so cached data is not
                // written back.
                if (list.size() != 0) return list;
                list = (ArrayList<Hub>) super.doInBackground(voids);
            } else {
                list = (ArrayList<Hub>) super.doInBackground(voids);
            }
            // A null list counts as failure: nothing is cached, and onPostExecute shows the error
            // text while keeping any existing items.
            if (list != null) {
                if (!search && prefs.isCacheData())
                    new HubHelper(new DbHelper(context).getDataBase()).insertHub(list, page_url);
            }
            return list;
        }

        @Override
        protected void onPostExecute(ArrayList<? extends BaseObject> result) {
            super.onPostExecute(result);
            setProgress(false);
            // An empty but non-null result clears the list, and checkAdapterIsEmpty then shows the
            // not-found text.
            if (result != null) {
                adapter.changeData((ArrayList<Hub>) result);
                checkAdapterIsEmpty(adapter, "Ничего не найдено");
            } else {
                checkAdapterIsEmpty(adapter, "Произошла ошибка");
            }
        }
    }

    /**
     * Next-page loads skip the cache entirely and do not toggle the fragment progress indicator.
     */
    public class NextPageTack extends BaseListTask {
        public NextPageTack(Context context, String url) {
            super(context, new HubsParser(context, url), url);
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(ArrayList<? extends BaseObject> result) {
            super.onPostExecute(result);
            // Only non-empty pages are appended; a null or empty page leaves the list unchanged.
            if (result != null && result.size() != 0) {
                adapter.addData((ArrayList<Hub>) result);
            }
        }
    }

}
