/*
 * Shows a paged list of tracker entries. After the activity is created it builds the adapter, sets
 * up the native ad and starts MyJsonTack for the first page at url, and its result replaces the
 * adapter data. A footer click starts NextPageTack on the next URL, and its result is appended to
 * the current list. Item clicks open either the author's profile or the post. Both tasks are
 * cancelled when the fragment is destroyed.
 */
package com.norvetro.geekhabr.fragments.tracker;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.core.geekhabr.norvetro.geekhabrcore.objects.BaseObject;
import com.core.geekhabr.norvetro.geekhabrcore.objects.Tracker;
import com.core.geekhabr.norvetro.geekhabrcore.parser.TrackerSubscribeParser;
import com.norvetro.geekhabr.activity.PostActivity;
import com.norvetro.geekhabr.activity.UserShowActivity;
import com.norvetro.geekhabr.adapters.BaseAdapter;
import com.norvetro.geekhabr.fragments.list.BaseListFragment;

import java.util.ArrayList;

public class TrackerSubscribeListFragment extends BaseListFragment
        implements TrackerSubscribeAdapter.OnItemClickListener, BaseAdapter.OnClickFooterEvent {

    @Override
    public BaseAdapter getAdapter() {
        return adapter;
    }

    @Override
    public boolean isConfiguration() {
        return getConfiguration();
    }

    /**
     * Created in setupRecyclerAdapter. Both task callbacks write to it, so it must exist before
     * any task finishes.
     */
    private TrackerSubscribeAdapter adapter;

    public TrackerSubscribeListFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter is set before getPage starts the load, because MyJsonTack.onPostExecute
        // calls adapter.changeData.
        setupRecyclerAdapter();
        setupNativeAd();
        getPage();
    }

    /**
     * Arguments stored with setArguments are kept by Android when the fragment is recreated,
     * unlike constructor parameters.
     */
    public static TrackerSubscribeListFragment newInstance(String url, String title, String sub_title) {
        TrackerSubscribeListFragment fragment = new TrackerSubscribeListFragment();
        Bundle args = new Bundle();
        args.putString("_url", url);
        args.putString("_title", title);
        args.putString("_sub_title", sub_title);
        fragment.setArguments(args);
        return fragment;
    }

    public void setupRecyclerAdapter() {
        adapter = new TrackerSubscribeAdapter(activity, base_url);
        adapter.setOnClickFooterEvent(this);
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onFooterClick() {
        // Skips the request while a refresh is running or when there is no next URL, so a second
        // tap cannot start a parallel page load.
        if (!isRefreshing() && getNextUrl() != null) {
            this.setRefresh(true);
            startNextPageTask(getNextUrl());
            // Shows the footer spinner. NextPageTack clears it when the load fails.
            adapter.setProgress(true);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        // Reloads the first page. Its result replaces the current items instead of being appended.
        getPage();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling the AsyncTask keeps onPostExecute from running, so no callback touches the
        // adapter of a destroyed fragment.
        if (task != null)
            task.cancel(true);
        if (nextTask != null)
            nextTask.cancel(true);
    }

    private NextPageTack nextTask;

    private void startNextPageTask(String url) {
        nextTask = new NextPageTack(activity, url);
        nextTask.execute();
    }

    @Override
    public void onClick(Tracker item, boolean author) {
        // author is true when the author part of the row was clicked. In that case the user
        // profile opens, otherwise the post.
        if (author)
            UserShowActivity.newInstance(activity, item.author_url, item.author, "Пользователи");
        else
            PostActivity.newInstance(activity, item.url, base_url, item.title, subTitle);
    }

    private MyJsonTack task;

    public void getPage() {
        task = new MyJsonTack(activity, url);
        task.execute();
    }

    public class MyJsonTack extends BaseListTask {

        private ArrayList<Tracker> list;

        public MyJsonTack(Context context, String url) {
            super(context, new TrackerSubscribeParser(context, url), url);
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            setProgress(true);
        }

        @Override
        protected ArrayList<? extends BaseObject> doInBackground(Void... params) {
            // Keeps the parsed list and returns it to onPostExecute. The cast assumes
            // TrackerSubscribeParser yields Tracker objects.
            this.list = (ArrayList<Tracker>) super.doInBackground(params);
            return list;
        }

        @Override
        protected void onPostExecute(ArrayList<? extends BaseObject> result) {
            super.onPostExecute(result);
            setProgress(false);
            // A null result means the load failed, so the error text is used. An empty non-null
            // list gives the not-found text.
            if (result != null) {
                adapter.changeData((ArrayList<Tracker>) result);
                checkAdapterIsEmpty(adapter, "Ничего не найдено");
            } else
                checkAdapterIsEmpty(adapter, "Произошла ошибка");
        }
    }

    public class NextPageTack extends BaseListTask {

        public NextPageTack(Context context, String url) {
            super(context, new TrackerSubscribeParser(context, url), url);
            this.context = context;
        }

        @Override
        protected void onPostExecute(ArrayList<? extends BaseObject> result) {
            super.onPostExecute(result);
            setRefreshing(false);
            if (result != null) {
                // append the next page to the items already shown
                if (result.size() != 0) {
                    ArrayList<Tracker> list = adapter.getList();
                    list.addAll((ArrayList<Tracker>) result);
                    adapter.changeData(list);
                }
            } else {
                // On failure only the footer spinner is cleared, and the items already shown stay
                // as they are.
                adapter.setProgress(false);
                adapter.notifyDataSetChanged();
            }
        }
    }
}
