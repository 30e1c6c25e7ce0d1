/*
 * Shows a paged list of users in a RecyclerView through a UserAdapter, fed by two AsyncTasks.
 * onActivityCreated builds the search url on first creation, creates the adapter and, if the page
 * is already selected, runs onPageSelect. onPageSelect starts MyJsonTack only while the adapter is
 * empty. MyJsonTack replaces the adapter data, reading from or writing to the database cache when
 * allowed. NextPageTack, started from the footer, appends the following page. Both tasks are
 * cancelled in onDestroy.
 */
package com.norvetro.geekhabr.fragments.list;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.core.geekhabr.norvetro.geekhabrcore.database.DbHelper;
import com.core.geekhabr.norvetro.geekhabrcore.database.UserHelper;
import com.core.geekhabr.norvetro.geekhabrcore.objects.BaseObject;
import com.core.geekhabr.norvetro.geekhabrcore.objects.User;
import com.core.geekhabr.norvetro.geekhabrcore.parser.UsersParser;
import com.norvetro.geekhabr.activity.UserShowActivity;
import com.norvetro.geekhabr.adapters.BaseAdapter;
import com.norvetro.geekhabr.adapters.UserAdapter;
import com.norvetro.geekhabr.classes.OnPageSelectedListener;

import java.util.ArrayList;

public class UserPagerListFragment extends BaseListFragment implements UserAdapter.OnClickEvent,
        BaseAdapter.OnClickFooterEvent,OnPageSelectedListener {

    private UserAdapter adapter;
    /**
     * Appended after the query for search instances, e.g. url "U" and query "q" give
     * "Uq&target_type=users&order_by=relevance".
     */
    private String userSearchParameter = "&target_type=users&order_by=relevance";

    /**
     * Only the latest task of each kind is kept, so onDestroy can cancel only the most recently
     * started ones.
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater,container,savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // a restored url already holds the query
        if (savedInstanceState == null && search){
            // Runs only on first creation, so the suffix is never appended twice.
            url = url + query + userSearchParameter;
        }
        // A new, empty adapter is built on every creation, so after recreation the empty check in
        // onPageSelect triggers a reload.
        setupRecyclerAdapter();
        // The toolbar title changes only when subTitle contains the first literal and title does
        // not contain the second.
        if (subTitle.contains("Пользователи") && !title.contains("Поиск")){
            activity.setToolbarTitle(subTitle);
        }
        // onPageSelect may have run before the adapter existed; it then only set the flag, so the
        // load is replayed here.
        if (select){
            onPageSelect();
        }
    }

    @Override
    public void onPageUnselect() {
    }

    @Override
    public void onPageSelect() {
        select = true;
        // Loads only into an existing, empty adapter, so switching back to a filled page does not
        // refetch, while a page that stayed empty fetches again on each selection.
        if (adapter != null && adapter.getList().size() == 0 ){
            startMyTask(url,false);
            setupNativeAd();
        }
    }

    public static UserPagerListFragment newInstance(String url,String title,String subTitle){
        UserPagerListFragment fragment = new UserPagerListFragment();
        Bundle args = new Bundle();
        args.putString("_url",url);
        args.putString("_title",title);
        args.putString("_sub_title",subTitle);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Same arguments as newInstance, plus the search flag and the raw query that onActivityCreated
     * joins onto the url.
     */
    public static UserPagerListFragment newInstanceSearch(String url,String title,String subTitle,String query){
        UserPagerListFragment fragment = new UserPagerListFragment();
        Bundle args = new Bundle();
        args.putString("_url",url);
        args.putString("_title",title);
        args.putString("_sub_title",subTitle);
        args.putBoolean("_search",true);
        args.putString("_query",query);
        fragment.setArguments(args);
        return fragment;
    }

    public void setupRecyclerAdapter() {
        adapter = new UserAdapter(activity,base_url);
        adapter.setOnClickEvent(this);
        adapter.setOnClickFooterEvent(this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onClick(User item) {
        // The list's own subTitle is passed on to the user screen.
        UserShowActivity.newInstance(activity,item.url,item.name,subTitle);
    }


    @Override
    public void onFooterClick() {
        // When isLoadPage is set, the footer fetches the next page and shows progress; otherwise
        // the footer acts as a retry through a full refresh.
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
        // refresh=true makes MyJsonTack skip the cache read and always fetch.
        startMyTask(url,true);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (task != null){
            task.cancel(true);
        }
        if (nextTask != null){
            nextTask.cancel(true);
        }
    }

    private void startNextPageTask(String url) {
        nextTask = new NextPageTack(activity,url);
        nextTask.execute();
    }

    private void startMyTask(String url,boolean refresh) {
        task = new MyJsonTack(activity,url,refresh);
        task.execute();
    }

    public class MyJsonTack extends BaseListTask {
        private ArrayList<User> list;
        private boolean refresh = false;
        private String page_url;


        public MyJsonTack(Context context, String url, boolean refresh) {
            super(context,new UsersParser(context,url),url);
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
            // The cache is read only for non-refresh, non-search loads with caching enabled; an
            // empty cached list falls back to the network.
            if (!refresh && !search && prefs.isCacheData()){
                list = new UserHelper(new DbHelper(context).getDataBase()).getList(page_url);
                if (list.size() != 0){
                    return list;
                } else {
                    list = (ArrayList<User>) super.doInBackground(params);
                }
            } else {
                list = (ArrayList<User>) super.doInBackground(params);
            }
            // Only fetched lists reach this point, because a non-empty cached list returned above;
            // a null result (failed fetch) and all search results are never stored. Lists are
            // keyed by page_url.
            if (list != null && !search && prefs.isCacheData()){
                new UserHelper(new DbHelper(context).getDataBase()).insertList(list,page_url);
            }
            return list;
        }

        @Override
        protected void onPostExecute(ArrayList<? extends BaseObject> result) {
            super.onPostExecute(result);
            setProgress(false);
            // A null result goes to checkAdapterIsEmpty with the error message, and a successful
            // load with the nothing-found message; the adapter keeps its old data on null.
            if (result != null){
                adapter.changeData((ArrayList<User>) result);
                checkAdapterIsEmpty(adapter,"Ничего не найдено");
            } else {
                checkAdapterIsEmpty(adapter,"Произошла ошибка");
            }
        }
    }

    /**
     * Fetches a following page without touching the cache, and appends only non-null, non-empty
     * results.
     */
    public class NextPageTack extends BaseListTask {


        public NextPageTack(Context context, String url) {
            super(context,new UsersParser(context,url),url);
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(ArrayList<? extends BaseObject> result) {
            super.onPostExecute(result);
            if (result != null && result.size() != 0) {
                adapter.addData((ArrayList<User>) result);
            }
        }
    }


}
