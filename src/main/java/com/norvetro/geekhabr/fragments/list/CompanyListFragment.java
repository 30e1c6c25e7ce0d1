/*
 * Shows a paged list of companies inside a pager and opens a company screen when an item is
 * tapped. The first load waits until the page is selected: onPageSelect sets select and starts
 * MyJsonTack if the adapter is already built and empty, and otherwise onActivityCreated starts it.
 * MyJsonTack serves cached companies when caching is on and the cache has rows. Otherwise it
 * fetches with CompanyesParser and saves the result under the page URL. Footer clicks fetch the
 * next page through NextPageTack and append it, and each main load ends by setting up the native
 * ad.
 */
package com.norvetro.geekhabr.fragments.list;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.core.geekhabr.norvetro.geekhabrcore.database.CompanyHelper;
import com.core.geekhabr.norvetro.geekhabrcore.database.DbHelper;
import com.core.geekhabr.norvetro.geekhabrcore.objects.BaseObject;
import com.core.geekhabr.norvetro.geekhabrcore.objects.Company;
import com.core.geekhabr.norvetro.geekhabrcore.parser.CompanyesParser;
import com.norvetro.geekhabr.activity.CompanyShowActivity;
import com.norvetro.geekhabr.adapters.BaseAdapter;
import com.norvetro.geekhabr.adapters.CompanyAdapter;
import com.norvetro.geekhabr.classes.OnPageSelectedListener;

import java.util.ArrayList;

public class CompanyListFragment extends BaseListFragment implements CompanyAdapter.OnClickEvent, BaseAdapter.OnClickFooterEvent, OnPageSelectedListener {

    private CompanyAdapter adapter;
    /**
     * Latest tasks of each kind, kept so onDestroy can cancel them.
     */
    private MyJsonTack task;
    private NextPageTack nextTask;

    /**
     * Set only by onPageSelect; it decides whether onActivityCreated starts the first load.
     */
    private boolean select = false;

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
        setupRecyclerAdapter();
        // If the page has not been selected yet, the load waits for onPageSelect.
        if (select) {
            startMyTask(url, false);
        }
    }

    @Override
    public void onPageUnselect() {

    }

    @Override
    public void onPageSelect() {
        select = true;
        // The adapter check covers selection before onActivityCreated, and the empty check keeps
        // reselection from reloading a filled list.
        if (adapter != null && adapter.getList().size() == 0) {
            startMyTask(url, false);
        }
    }

    /**
     * There is no search variant, so the URL is used unchanged.
     */
    public static CompanyListFragment newInstance(String url, String title, String subTitle) {
        CompanyListFragment fragment = new CompanyListFragment();
        Bundle args = new Bundle();
        args.putString("_url", url);
        args.putString("_title", title);
        args.putString("_sub_title", subTitle);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The adapter calls back into this fragment for both item clicks and footer clicks.
     */
    public void setupRecyclerAdapter() {
        adapter = new CompanyAdapter(activity, base_url);
        adapter.setOnClickEvent(this);
        adapter.setOnClickFooterEvent(this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onClick(Company item) {
        // The address is built by prefixing the company's url with the site base URL from prefs,
        // and CompanyShowActivity is opened with a fixed section label and the company name.
        CompanyShowActivity.newInstance(activity, prefs.getBaseUrlFromSite(base_url) + item.url, "Компании", item.name);
    }

    @Override
    public void onFooterClick() {
        // When isLoadPage is true, the next page is appended with footer progress shown. Otherwise
        // the first page is reloaded as a retry.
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
        // refresh true skips the cache and forces a network fetch.
        startMyTask(url, true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelled tasks skip onPostExecute, so the destroyed fragment is not updated.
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

    public class NextPageTack extends BaseListTask {

        public NextPageTack(Context context, String url) {
            super(context, new CompanyesParser(context, url), url);
            this.context = context;
        }

        /**
         * No progress is set here, because onFooterClick has already turned on the adapter's
         * footer progress.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(ArrayList<? extends BaseObject> result) {
            super.onPostExecute(result);
            // A null or empty page leaves the list as it is; later pages are never cached.
            if (result != null && result.size() != 0) {
                adapter.addData((ArrayList<Company>) result);
            }
        }
    }


    public class MyJsonTack extends BaseListFragment.BaseListTask {

        private boolean refresh = false;
        private String page_url;
        private ArrayList<Company> list;

        public MyJsonTack(Context context, String url, boolean refresh) {
            super(context, new CompanyesParser(context, url), url);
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
            // The cache is read only on a normal load that is not a search, and only when caching
            // is enabled in prefs.
            if (!refresh && !search && prefs.isCacheData()) {
                list = new CompanyHelper(new DbHelper(context).getDataBase()).getList(page_url);
                // A non-empty cache hit is returned as is, with no network call and no rewrite of
                // the cache.
                if (list.size() != 0) {
                    return list;
                }
            }
            // Reached on refresh, search, caching off or an empty cache; a non-null result is
            // saved under page_url.
            list = (ArrayList<Company>) super.doInBackground(params);
            if (list != null && !search && prefs.isCacheData()) {
                new CompanyHelper(new DbHelper(context).getDataBase()).insertList(list, page_url);
            }

            return list;
        }

        @Override
        protected void onPostExecute(ArrayList<? extends BaseObject> result) {
            super.onPostExecute(result);
            setProgress(false);
            // A null result keeps the old data and passes the error text. Otherwise the list is
            // replaced and the nothing-found text is passed.
            if (result != null) {
                adapter.changeData((ArrayList<Company>) result);
                checkAdapterIsEmpty(adapter, "Ничего не найдено");
            } else {
                checkAdapterIsEmpty(adapter, "Произошла ошибка");
            }
            // Runs after every main load, whether it succeeded or failed.
            setupNativeAd();
        }
    }
}
