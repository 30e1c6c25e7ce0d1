/*
 * Shows one page of a post pager as a list of posts, and loads it only after that page has been
 * selected. getPage runs MyJsonTack on the thread pool. The task either reads posts cached under
 * the page url or parses them from the network, and caches fresh results when caching is on.
 * onPostExecute then replaces the adapter contents. A footer tap either appends the next page
 * through NextPageTack or starts a full refresh, and onDestroy cancels whichever of the two tasks
 * is still stored.
 */
package com.norvetro.geekhabr.fragments.list;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.core.geekhabr.norvetro.geekhabrcore.database.DbHelper;
import com.core.geekhabr.norvetro.geekhabrcore.database.PostHelper;
import com.core.geekhabr.norvetro.geekhabrcore.objects.BaseObject;
import com.core.geekhabr.norvetro.geekhabrcore.objects.Post;
import com.core.geekhabr.norvetro.geekhabrcore.parser.PostsParser;
import com.norvetro.geekhabr.classes.OnPageSelectedListener;

import java.util.ArrayList;

public class PostPagerListFragment extends BasePostListFragment implements OnPageSelectedListener {
    /**
     * Most recent first-page load, kept so onDestroy can cancel it; each getPage call overwrites
     * it without cancelling the previous one.
     */
    private MyJsonTack task;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // If onPageSelect ran before the fragment was ready, select is already true, so the call
        // is repeated now to run the empty-list check again.
        if (select)
        {
            Log.e("tr", "onActivityCreated select");
            onPageSelect();
        }
    }

    /**
     * Puts the four strings into the argument bundle; no _search flag is stored, unlike
     * newInstanceSearch.
     */
    public static PostPagerListFragment newInstance(String url, String base_url, String title, String subTitle) {
        PostPagerListFragment instance = new PostPagerListFragment();
        Bundle args = new Bundle();
        args.putString("_url", url);
        args.putString("_title", title);
        args.putString("_sub_title", subTitle);
        args.putString("_base_url", base_url);
        instance.setArguments(args);
        return instance;
    }

    public static PostPagerListFragment newInstanceSearch(String url, String base_url, String title, String subTitle, boolean search, String query) {
        PostPagerListFragment instance = new PostPagerListFragment();
        Bundle args = new Bundle();
        args.putString("_url", url);
        args.putString("_title", title);
        args.putString("_sub_title", subTitle);
        args.putBoolean("_search", search);
        args.putString("_query", query);
        args.putString("_base_url", base_url);
        instance.setArguments(args);
        return instance;
    }


    @Override
    public void onFooterClick() {
        // isLoadPage decides between appending the next page and reloading everything; when
        // appending, the footer shows progress while NextPageTack runs.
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
        // Passing true makes MyJsonTack skip the database cache and go to the network.
        getPage(true);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (task != null) task.cancel(true);
        if (nextTask != null) nextTask.cancel(true);
    }



    /**
     * Separate from task so a next-page load and a first-page load can both be cancelled in
     * onDestroy.
     */
    private NextPageTack nextTask;

    private void startNextPageTask(String url) {
        nextTask = new NextPageTack(activity, url);
        // execute() uses AsyncTask's default serial executor, unlike getPage's
        // THREAD_POOL_EXECUTOR, so next-page loads queue one behind another.
        nextTask.execute();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e("tr", "onResume: " + this);
    }

    @Override
    public void onPageSelect() {
        if (!select) Log.e("tr", "onPageSelect select");
        select = true;
        // Loads only when the list is empty, so reselecting a filled page does not fetch again;
        // with a null adapter nothing loads here.
        if (adapter != null && adapter.getList().size() == 0) getPage(false);
    }

    @Override
    public void onPageUnselect() {

    }

    @Override
    public void getPage(boolean refresh) {
        super.getPage(refresh);
        // Pages that were never selected start no task; their first load happens in onPageSelect.
        if (select) {
            task = new MyJsonTack(activity, url, refresh);
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Таск для обновления списка статей
     */
    public class MyJsonTack extends BaseListTask {
        private ArrayList<Post> list;
        private boolean refresh = false;
        private String page_url;


        public MyJsonTack(Context context, String url, boolean refresh) {
            super(context, new PostsParser(context, url), url);
            this.context = context;
            this.refresh = refresh;
            this.page_url = url;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            setProgress(true);
        }

        @Override
        protected ArrayList<? extends BaseObject> doInBackground(Void... voids) {
            // With caching on and no refresh or search, the cache is tried first: on a first visit
            // readPosts finds nothing, the network result is stored, and a later visit returns the
            // stored posts without saving them again.
            if (refresh || search || !prefs.isCacheData()) {
                list = (ArrayList<Post>) super.doInBackground(voids);
            } else {
                list = new PostHelper(new DbHelper(context).getDataBase()).readPosts(page_url);
                if (list.size() == 0) list =  (ArrayList<Post>) super.doInBackground(voids);
                else return list;
            }

            // Search results and failed (null) results are never written to the database.
            if (list != null && !search && prefs.isCacheData()) {
                new PostHelper(new DbHelper(context).getDataBase()).insertPosts(list, page_url);
            }
            return list;
        }

        //После завершения таска, устанавливаем адаптер
        @Override
        protected void onPostExecute(ArrayList<? extends BaseObject> result) {
            setProgress(false);
            // A null result is treated as a failure and shows the error message if the list is
            // empty; otherwise the whole adapter content is replaced.
            if (result != null) {
                adapter.changeData((ArrayList<Post>)result);
                checkAdapterIsEmpty(adapter, "Ничего не найдено");
                // Stores 1 as the page number for this list name after a first-page load.
                prefs.setInt("page_" + getListName(), 1);
            } else {
                checkAdapterIsEmpty(adapter, "Произошла ошибка");
            }
            // Runs after both success and failure, before the base class's own post-execute
            // handling.
            setupNativeAd();
            super.onPostExecute(result);
        }

    }


    /**
     * Таск для загрузки списка следующей страницы
     */
    public class NextPageTack extends BaseListTask {
        /**
         * Inherits background parsing from BaseListTask and only changes how the result is
         * applied.
         */
        public NextPageTack(Context context, String url) {
            super(context, new PostsParser(context, url), url);
            this.context = context;

        }

        @Override
        protected void onPostExecute(ArrayList<? extends BaseObject> result) {
            super.onPostExecute(result);
            // Null or empty pages leave the list untouched; a non-empty page is appended rather
            // than replacing the data.
            if (result != null && result.size() != 0) adapter.addData((ArrayList<Post>)result);
        }

    }


}
