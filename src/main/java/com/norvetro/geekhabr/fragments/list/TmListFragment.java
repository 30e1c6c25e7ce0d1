/*
 * Shows one feed stored under a database table, filtered by a type, and loads it only once its
 * page is selected. MyJsonTack serves the cached rows when caching is on and no refresh is asked
 * for; otherwise it downloads a JSON array, stores it into the table, and reads the list back from
 * the table. The result replaces the adapter data on the UI thread. The inherited select flag
 * links onPageSelect and onActivityCreated, so a page selected before the adapter exists still
 * loads once it does.
 */
package com.norvetro.geekhabr.fragments.list;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.core.geekhabr.norvetro.geekhabrcore.database.DbHelper;
import com.core.geekhabr.norvetro.geekhabrcore.database.TmHelper;
import com.core.geekhabr.norvetro.geekhabrcore.objects.TmFeed;
import com.norvetro.geekhabr.activity.PostPagerActivity;
import com.norvetro.geekhabr.adapters.BaseAdapter;
import com.norvetro.geekhabr.adapters.TmFeedAdapter;
import com.norvetro.geekhabr.classes.OnPageSelectedListener;

import java.io.IOException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.jsoup.Jsoup;

public class TmListFragment extends BaseListFragment implements OnPageSelectedListener, TmFeedAdapter.OnClickEvent {

    private TmFeedAdapter adapter;
    /**
     * The most recently started load, kept so onDestroy can cancel it.
     */
    private MyJsonTack task;
    /**
     * Database table that holds this feed; the pager opened on a tap reads the same table.
     */
    private String table;
    /**
     * Filter passed to TmHelper.getTmFeed; "all" returns every row of the table.
     */
    private String type;

    @Override
    public BaseAdapter getAdapter() {
        return adapter;
    }

    @Override
    public boolean isConfiguration() {
        return getConfiguration();
    }

    public static TmListFragment newInstance(String url, String title, String subTitle, String table) {
        // Without a type, the feed is not filtered.
        return newInstance(url, title, subTitle, table, "all");
    }

    public static TmListFragment newInstance(String url, String title, String subTitle, String table, String type) {
        TmListFragment instance = new TmListFragment();
        Bundle args = new Bundle();
        args.putString("_url", url);
        args.putString("_title", title);
        args.putString("_sub_title", subTitle);
        args.putString("_table", table);
        args.putString("_type", type);
        instance.setArguments(args);
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        table = getArguments().getString("_table");
        type = getArguments().getString("_type");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        adapter = new TmFeedAdapter(activity, base_url);
        adapter.setOnClickEvent(this);
        recyclerView.setAdapter(adapter);
        // Picks up a selection that arrived before the adapter existed.
        if (select) onPageSelect();
    }

    @Override
    public void onPageSelect() {
        select = true;
        // Loads only when the adapter exists and is still empty. Reselecting a filled page
        // therefore does not fetch again, and a selection before onActivityCreated just records
        // select.
        if (adapter != null && adapter.getBasicItemCount() == 0) getPage(false);
    }

    @Override
    public void onPageUnselect() {

    }

    @Override
    public void onClick(TmFeed item, int position) {
        // The pager gets the same table and type, so the tapped position matches the row order the
        // adapter shows.
        PostPagerActivity.newInstance(activity, table, position, "TM Feed", subTitle, type);
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        // refresh true skips the cache and always goes to the network.
        getPage(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // cancel(true) interrupts the background work, and AsyncTask then skips onPostExecute, so
        // a finished download does not touch the destroyed fragment's views.
        if (task != null) task.cancel(true);
    }

    private void getPage(boolean refresh) {
        task = new MyJsonTack(activity, url, refresh);
        // The thread pool executor lets this load run alongside other AsyncTasks instead of
        // queuing behind them on the default serial executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Таск загрузки ленты: JSON-массив по url сохраняется в таблицу table, список читается по table и type
     */
    public class MyJsonTack extends AsyncTask<Void, Void, List<TmFeed>> {
        private Context context;
        private String page_url;
        private boolean refresh;

        public MyJsonTack(Context context, String url, boolean refresh) {
            this.context = context;
            this.page_url = url;
            this.refresh = refresh;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            setProgress(true);
        }

        @Override
        protected List<TmFeed> doInBackground(Void... voids) {
            TmHelper helper = new TmHelper(new DbHelper(context).getDataBase());
            if (!refresh && prefs.isCacheData()) {
                List<TmFeed> list = helper.getTmFeed(table, type);
                // An empty cache falls through to the network, so a first visit still downloads.
                if (list.size() != 0) return list;
            }
            try {
                // The body is read as raw JSON, with content-type checks off and a 12-second
                // timeout.
                String json = Jsoup.connect(page_url)
                        .userAgent("Mozilla/5.0 (Windows NT 6.1; Win64; x64; rv:25.0) Gecko/20100101 Firefox/25.0")
                        .ignoreContentType(true)
                        .timeout(12000)
                        .execute().body();
                // The downloaded items are stored first, and the list is read back from the table
                // so the type filter also applies to fresh data.
                helper.insertTm(new JSONArray(json), table);
            } catch (IOException e) {
                Log.e("tr", "e: " + e.getMessage());
                // A network failure and, just below, an unparsable body both return null, which
                // onPostExecute treats as an error.
                return null;
            } catch (JSONException e) {
                Log.e("tr", "e: " + e.getMessage());
                return null;
            }
            // This can be an empty list when the downloaded array had no items that match the
            // type.
            return helper.getTmFeed(table, type);
        }

        @Override
        protected void onPostExecute(List<TmFeed> result) {
            setProgress(false);
            // On a null result the adapter keeps its previous items and only the error text is
            // offered; otherwise the data is replaced and the not-found text is offered in case
            // the list is empty.
            if (result != null) {
                adapter.changeData(result);
                checkAdapterIsEmpty(adapter, "Ничего не найдено");
            } else {
                checkAdapterIsEmpty(adapter, "Произошла ошибка");
            }
            // Runs after every load, whether it succeeded or failed.
            setupNativeAd();
            super.onPostExecute(result);
        }
    }
}
