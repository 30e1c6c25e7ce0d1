/*
 * Searches the local database for posts, hubs, companies and users whose title or name contains
 * the query text, and shows the matches in a list where a tap opens the matching screen. setQuery
 * stores the query and type, clears the list and, for a non-empty query, starts a SearchTask on
 * the thread pool after cancelling the previous one. The task's onPostExecute then fills the
 * adapter. A setQuery call made before onActivityCreated only stores the fields, because the
 * adapter is still null; onActivityCreated replays it. The type string is tested with contains, so
 * one string can select several categories, and results are deduplicated by url across all tables.
 */
package com.norvetro.geekhabr;

import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.core.geekhabr.norvetro.geekhabrcore.database.Content;
import com.core.geekhabr.norvetro.geekhabrcore.database.DbHelper;
import com.core.geekhabr.norvetro.geekhabrcore.objects.BaseObject;
import com.core.geekhabr.norvetro.geekhabrcore.objects.Search;
import com.norvetro.geekhabr.activity.CompanyShowActivity;
import com.norvetro.geekhabr.activity.HubShowActivity;
import com.norvetro.geekhabr.activity.PostActivity;
import com.norvetro.geekhabr.activity.UserShowActivity;
import com.norvetro.geekhabr.adapters.BaseAdapter;
import com.norvetro.geekhabr.adapters.SearchAdapter;
import com.norvetro.geekhabr.fragments.list.BaseListFragment;

import java.util.ArrayList;
import java.util.List;

public class SearchFragment extends BaseListFragment {

    /**
     * Kept together with type so onActivityCreated can rerun a search that was requested before
     * the adapter existed.
     */
    private String query;
    private String type;

    @Override
    public boolean isConfiguration() {
        return false;
    }

    @Override
    public BaseAdapter getAdapter() {
        return adapter;
    }

    private SearchAdapter adapter;
    /**
     * Holds the running search so that a newer query can cancel it before starting its own.
     */
    private AsyncTask task;

    /**
     * Runs all lookups off the main thread and returns the merged result. It reads the outer type
     * field when it runs, not when it is created. Category blocks run in a fixed order: posts,
     * hubs, companies, users. When the same url appears twice, the first row found wins.
     */
    public class SearchTask extends AsyncTask<String, Void, List<Search>> {

        @Override
        protected List<Search> doInBackground(String... params) {
            // Only the first parameter is used. It is wrapped in % on both sides, so it matches
            // anywhere in the column; any % or _ inside it still act as LIKE wildcards.
            String query = params[0];
            List<Search> itemList = new ArrayList<>();
            // Urls already added. Checking it before each add means a post present in both post
            // tables is listed once.
            List<String> listUrl = new ArrayList<>();
            // One helper is opened per task and closed at the end, after every cursor is closed.
            DbHelper db = new DbHelper(getActivity());
            if (type.contains("Пост")) {
                Cursor cursor = db.getDataBase().query("table_post_list", null, Content.Post.title + " like ?", new String[]{"%" + query + "%"}, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        Search item = new Search();
                        item.type = "Пост";
                        item.title = cursor.getString(cursor.getColumnIndexOrThrow(Content.Post.title));
                        item.url = cursor.getString(cursor.getColumnIndexOrThrow(Content.Post.url));
                        // Picks the icon by url: a url containing "habrahabr" gets the habrahabr
                        // icon, and every other url gets the geektimes icon.
                        item.image = item.url.contains("habrahabr") ? R.drawable.habrahabr : R.drawable.geektimes;
                        if (!listUrl.contains(item.url)) {
                            itemList.add(item);
                            listUrl.add(item.url);
                        }
                    } while (cursor.moveToNext());
                }
                if (cursor != null) cursor.close();
                // Rows from this second table are also typed "Пост", so they merge with the first
                // table's posts and share the same url dedup.
                cursor = db.getDataBase().query("table_tm_list", null, Content.Tm.title + " like ?", new String[]{"%" + query + "%"}, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        Search item = new Search();
                        item.type = "Пост";
                        item.title = cursor.getString(cursor.getColumnIndexOrThrow(Content.Tm.title));
                        item.url = cursor.getString(cursor.getColumnIndexOrThrow(Content.Tm.url));
                        item.image = item.url.contains("habrahabr") ? R.drawable.habrahabr : R.drawable.geektimes;
                        if (!listUrl.contains(item.url)) {
                            itemList.add(item);
                            listUrl.add(item.url);
                        }
                    } while (cursor.moveToNext());
                }
                if (cursor != null) cursor.close();
            }
            if (type.contains("Хаб")) {
                Cursor cursor = db.getDataBase().query("table_hub", null, Content.Hub.title + " like ?", new String[]{"%" + query + "%"}, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        Search item = new Search();
                        item.type = "Хаб";
                        item.title = cursor.getString(cursor.getColumnIndexOrThrow(Content.Hub.title));
                        item.url = cursor.getString(cursor.getColumnIndexOrThrow(Content.Hub.url));
                        item.image = item.url.contains("habrahabr") ? R.drawable.habrahabr : R.drawable.geektimes;
                        if (!listUrl.contains(item.url)) {
                            itemList.add(item);
                            listUrl.add(item.url);
                        }
                    } while (cursor.moveToNext());
                }
                if (cursor != null) cursor.close();
            }
            if (type.contains("Компания")) {
                // Companies and users are matched and titled by their name column rather than a
                // title column.
                Cursor cursor = db.getDataBase().query("table_company", null, Content.Company.name + " like ?", new String[]{"%" + query + "%"}, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        Search item = new Search();
                        item.type = "Компания";
                        item.title = cursor.getString(cursor.getColumnIndexOrThrow(Content.Company.name));
                        item.url = cursor.getString(cursor.getColumnIndexOrThrow(Content.Company.url));
                        item.image = item.url.contains("habrahabr") ? R.drawable.habrahabr : R.drawable.geektimes;
                        if (!listUrl.contains(item.url)) {
                            itemList.add(item);
                            listUrl.add(item.url);
                        }
                    } while (cursor.moveToNext());
                }
                if (cursor != null) cursor.close();
            }
            if (type.contains("Пользователь")) {
                Cursor cursor = db.getDataBase().query("table_user", null, Content.User.name + " like ?", new String[]{"%" + query + "%"}, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        Search item = new Search();
                        item.type = "Пользователь";
                        item.title = cursor.getString(cursor.getColumnIndexOrThrow(Content.User.name));
                        item.url = cursor.getString(cursor.getColumnIndexOrThrow(Content.User.url));
                        item.image = item.url.contains("habrahabr") ? R.drawable.habrahabr : R.drawable.geektimes;
                        if (!listUrl.contains(item.url)) {
                            itemList.add(item);
                            listUrl.add(item.url);
                        }
                    } while (cursor.moveToNext());
                }
                if (cursor != null) cursor.close();
            }
            db.close();
            // May be empty; the caller shows the "nothing found" message in that case.
            return itemList;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Routes a tap by item.type with contains, checked in order company, hub, user, post.
        // Company and post screens get the site base url joined with the item url. Hub and user
        // screens get item.url as stored. The user screen takes the title before the category
        // label, while the others take it after.
        adapter = new SearchAdapter(getActivity(), new SearchAdapter.OnImenClickListener() {
            @Override
            public void inItemClick(Search item) {
                if (item.type.contains("Компания")) {
                    CompanyShowActivity.newInstance(activity, prefs.getBaseUrlFromSite(item.url) + item.url, "Компания", item.title);
                } else if (item.type.contains("Хаб")) {
                    HubShowActivity.newInstance(activity, item.url, "Хаб", item.title);
                } else if (item.type.contains("Пользователь")) {
                    UserShowActivity.newInstance(activity, item.url, item.title, "Пользователь");
                } else if (item.type.contains("Пост")) {
                    PostActivity.newInstance(activity, item.url, prefs.getBaseUrlFromSite(item.url), item.title, "Пост");
                }
            }
        });
        // Installed before any search runs, so results always have an adapter to land in.
        recyclerView.setAdapter(adapter);
        srl.setEnabled(false);
        // Replays a query that setQuery stored while the adapter was still null.
        if (type != null && query != null) setQuery(query, type);
    }

    public void setQuery(String query, String type) {
        this.type = type;
        this.query = query;
        try {
            // Shown empty first to clear old results. The same list is then filled when the task
            // finishes.
            List<BaseObject> itemList = new ArrayList<>();
            if (adapter != null) {
                adapter.changeData(itemList);
                setupNativeAd();
                // An empty or null query leaves the list cleared and starts no task.
                if (!TextUtils.isEmpty(query)) {
                    // An AsyncTask cancelled this way does not get onPostExecute, so stale results
                    // from an older query never replace newer ones.
                    if (task != null && !task.isCancelled()) task.cancel(true);
                    task = new SearchTask() {
                        @Override
                        protected void onPostExecute(List<Search> list) {
                            super.onPostExecute(list);
                            // Search items are appended to the list that was shown empty above,
                            // and the adapter is then given that list again.
                            itemList.addAll(list);
                            adapter.changeData(itemList);
                            checkAdapterIsEmpty(adapter, "Ничего не найдено");
                        }
                    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, query);
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }
}
