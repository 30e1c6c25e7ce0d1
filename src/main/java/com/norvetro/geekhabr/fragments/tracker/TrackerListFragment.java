/*
 * Shows the tracker feed as a list and appends further pages when the footer is tapped. The first
 * page loads when the page is selected, or when the view is created after selection. Row taps open
 * the user, post or comment screens. Checkbox taps collect the items' checkbox names in checkList
 * and start an action mode whose menu marks the chosen entries read, removes them, or toggles
 * selection of all rows. Marking and removing post the names as a form with the saved session
 * cookies and reload the first page on success. Each network call runs in an AsyncTask and hands
 * its result to the adapter on the UI thread.
 */
package com.norvetro.geekhabr.fragments.tracker;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.core.geekhabr.norvetro.geekhabrcore.database.DbHelper;
import com.core.geekhabr.norvetro.geekhabrcore.database.SessionHelper;
import com.core.geekhabr.norvetro.geekhabrcore.objects.BaseObject;
import com.core.geekhabr.norvetro.geekhabrcore.objects.Tracker;
import com.core.geekhabr.norvetro.geekhabrcore.parser.TrackerParser;
import com.norvetro.geekhabr.R;
import com.norvetro.geekhabr.activity.CommentActivity;
import com.norvetro.geekhabr.activity.PostActivity;
import com.norvetro.geekhabr.activity.UserShowActivity;
import com.norvetro.geekhabr.adapters.BaseAdapter;
import com.norvetro.geekhabr.classes.OnPageSelectedListener;
import com.norvetro.geekhabr.classes.Utils;
import com.norvetro.geekhabr.fragments.list.BaseListFragment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jsoup.Jsoup;

public class TrackerListFragment extends BaseListFragment implements TrackerAdapter.OnItemClickListener, TrackerAdapter.OnCheckedListener, BaseAdapter.OnClickFooterEvent, OnPageSelectedListener {

    /**
     * Created in onActivityCreated, so it is null before that; onPageSelect guards for this.
     */
    private TrackerAdapter adapter;
    private ActionMode actionMode;
    /**
     * Whether the last checkAll selected every row. The select-all menu item inverts it.
     */
    private boolean check_all;
    /**
     * Kept only so onDestroy can cancel a load still running.
     */
    private MyJsonTack task;
    private NextPageTack nextTask;
    /**
     * Checkbox names of the selected rows, sent by CheckTask as form keys.
     */
    private List<String> checkList = new ArrayList<>();
    /**
     * Set once the page is selected, so a view created later still loads its first page.
     */
    private boolean select = false;

    @Override
    public BaseAdapter getAdapter() {
        return adapter;
    }

    @Override
    public boolean isConfiguration() {
        return false;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupRecyclerAdapter();
        // Covers the case where onPageSelect ran before the view existed and could not load.
        if (select) {
            getPage();
        }
    }

    @Override
    public void onPageSelect() {
        select = true;
        // Loads only when no rows are shown yet, so returning to the page does not refetch.
        if (adapter != null && adapter.getList().size() == 0) {
            getPage();
        }
    }

    @Override
    public void onPageUnselect() {

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public static TrackerListFragment newInstance(final String url, final String title, final String subTitle) {
        final TrackerListFragment fragment = new TrackerListFragment();
        final Bundle args = new Bundle();
        args.putString("_url", url);
        args.putString("_title", title);
        args.putString("_sub_title", subTitle);
        fragment.setArguments(args);
        return fragment;
    }

    public void setupRecyclerAdapter() {
        adapter = new TrackerAdapter(activity, base_url);
        adapter.setOnClickFooterEvent(this);
        adapter.setOnItemClickListener(this);
        adapter.setOnCheckedListener(this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onFooterClick() {
        // Skips the request while a load is running or when no next page URL exists, so the same
        // page is not appended twice.
        if (!isRefreshing() && getNextUrl() != null) {
            setRefresh(true);
            startNextPageTask(getNextUrl());
            // Switches the footer to a progress indicator. NextPageTack itself turns it off only
            // when the request fails.
            adapter.setProgress(true);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onRefresh() {
        // After super handles the refresh state, the list is replaced from the first page.
        super.onRefresh();
        getPage();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // cancel(true) may interrupt the background work. A cancelled AsyncTask does not call
        // onPostExecute, so no result reaches the destroyed views.
        if (task != null) {
            task.cancel(true);
        }
        if (nextTask != null) {
            nextTask.cancel(true);
        }
    }

    private void startNextPageTask(final String url) {
        nextTask = new NextPageTack(activity, url);
        nextTask.execute();
    }

    /**
     * Loads the first page and replaces the whole adapter list with the parsed entries.
     */
    public class MyJsonTack extends BaseListFragment.BaseListTask {

        private ArrayList<Tracker> list;

        public MyJsonTack(final Context context, String url) {
            super(context, new TrackerParser(context, url), url);
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            setProgress(true);
        }

        @Override
        protected ArrayList<? extends BaseObject> doInBackground(final Void... params) {
            // The unchecked cast relies on TrackerParser producing Tracker objects.
            list = (ArrayList<Tracker>) super.doInBackground(params);
            return list;
        }

        @Override
        protected void onPostExecute(final ArrayList<? extends BaseObject> result) {
            super.onPostExecute(result);
            setProgress(false);
            // A null result means the load failed, so the old rows stay and the error text is used
            // for the empty-state check. A non-null empty list gets the nothing-found text
            // instead.
            if (result != null) {
                adapter.changeData((ArrayList<Tracker>) result);
                checkAdapterIsEmpty(adapter, "Ничего не найдено");
            } else {
                checkAdapterIsEmpty(adapter, "Произошла ошибка");
            }
            setupNativeAd();
        }
    }

    /**
     * Loads a following page and appends it to the rows already shown.
     */
    public class NextPageTack extends BaseListFragment.BaseListTask {

        public NextPageTack(final Context context, final String url) {
            super(context, new TrackerParser(context, url), url);
            this.context = context;
        }

        @Override
        protected void onPostExecute(final ArrayList<? extends BaseObject> result) {
            super.onPostExecute(result);
            setRefreshing(false);
            if (result != null) {
                // An empty page adds nothing and leaves the rows and footer as they are.
                if (result.size() != 0) {
                    // Appends in place to the adapter's own list, then passes that same list back
                    // to trigger a full redraw.
                    final ArrayList<Tracker> list = adapter.getList();
                    list.addAll((Collection<? extends Tracker>) result);
                    adapter.changeData(list);
                }
            } else {
                // Null means the request failed, so the footer progress is hidden and the footer
                // can be tapped again.
                adapter.setProgress(false);
                adapter.notifyDataSetChanged();
            }
        }
    }

    private ActionMode.Callback callback = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(final ActionMode mode, final Menu menu) {
            mode.getMenuInflater().inflate(R.menu.tracker, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(final ActionMode mode, final Menu menu) {
            // Returning false tells the framework the menu was not changed.
            return false;
        }

        @Override
        public boolean onActionItemClicked(final ActionMode mode, final MenuItem item) {
            switch (item.getItemId()) {
                case R.id.check:
                    // Both actions post the same selection and differ only in the site path.
                    // CheckTask finishes the action mode itself.
                    new CheckTask().execute("/json/tracker/feed/mark_as_read/");
                    return false;
                case R.id.delete:
                    new CheckTask().execute("/json/tracker/feed/remove/");
                    return false;
                case R.id.check_all:
                    // Inverts the last select-all state: the first tap selects every row and the
                    // next clears them.
                    checkAll(check_all ? false : true);
                    return false;
            }
            return false;
        }

        @Override
        public void onDestroyActionMode(final ActionMode mode) {
            // Cleared before checkAll, so that checkAll does not try to finish this mode again.
            actionMode = null;
            checkAll(false);
        }
    };

    /**
     * Sets every row's check flag and redraws. When selecting, each row's checkbox name is added
     * to checkList at most once. When clearing while an action mode is open, it finishes that mode
     * and empties checkList. onDestroyActionMode sets actionMode to null before calling back here,
     * so the nested call does not finish it again.
     */
    private void checkAll(final boolean check) {
        final ArrayList<Tracker> list = adapter.getList();
        for (int i = 0; i < list.size(); i++) {
            Tracker item = list.get(i);
            item.check = check;
            list.set(i, item);
            if (check && !checkList.contains(item.checkbox)) {
                checkList.add(item.checkbox);
            }
        }
        check_all = check;
        if (!check_all && actionMode != null) {
            actionMode.finish();
            checkList.clear();
        }
        adapter.changeData(list);
    }

    @Override
    public void onChecked(final String checkbox, final boolean checked) {
        // The first checked row opens the action mode; later taps reuse it.
        if (actionMode == null) {
            actionMode = activity.startSupportActionMode(callback);
        }
        // Unchecking removes one occurrence of the name from checkList.
        if (checked) {
            checkList.add(checkbox);
        } else {
            checkList.remove(checkbox);
        }
        // When the last selected row is unchecked, every row is cleared and the action mode
        // closes.
        if (checkList.size() == 0) {
            checkAll(false);
        }
    }

    @Override
    public void onClick(final Tracker item, final int action) {
        // Code 0 opens the author profile and 1 opens the post. Any other code opens the post's
        // comments.
        if (action == 0) {
            UserShowActivity.newInstance(activity, item.author_url, item.author, "Пользователи");
        } else if (action == 1) {
            PostActivity.newInstance(activity, item.url, "", item.title, subTitle);
        } else {
            CommentActivity.newInstance(activity, item.title, item.url, true);
        }
    }

    /**
     * Reloads from the fragment's own url and replaces what is shown.
     */
    public void getPage() {
        task = new MyJsonTack(activity, url);
        task.execute();
    }

    /**
     * Posts the selected checkbox names to a tracker action path and reloads the list if the post
     * succeeds.
     */
    public class CheckTask extends AsyncTask<String, Void, Boolean> {
        // the selection to send, taken on the UI thread; the ended action mode has cleared the checkboxes
        private final List<String> checked = new ArrayList<>(checkList);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Done before the request starts, so the action bar closes at once rather than after
            // the network round trip.
            actionMode.finish();
            checkList.clear();
        }

        @Override
        protected Boolean doInBackground(final String... params) {
            // Joins the site's base address with the path given to execute, for example the base
            // plus /json/tracker/feed/remove/.
            final String url = prefs.getBaseUrlFromSite(base_url) + params[0];
            boolean sent = false;
            try {
                final Map<String, String> form = new HashMap<>();
                // Each selected name becomes a form field with value on, as a checked HTML
                // checkbox submits. A name picked twice yields a single field.
                for (String item : checked) {
                    form.put(item, "on");
                }
                final DbHelper db = new DbHelper(activity);
                final SessionHelper session = new SessionHelper(db.getDataBase());
                // Cookies of the stored session for this site are attached, so the request carries
                // the saved login.
                final Map<String, String> cookies = session.getSesion(prefs.getBaseUrlFromSite(base_url));
                // Posts with a 60-second timeout, follows redirects and accepts any content type.
                // The response is not read, so success means only that no IOException was thrown.
                Jsoup.connect(url)
                        .cookies(cookies)
                        .data(form)
                        .timeout(60000)
                        .followRedirects(true)
                        .referrer(TrackerListFragment.this.url)
                        .ignoreContentType(true)
                        .post();
                sent = true;
            } catch (IOException e) {
                e.printStackTrace();
            }
            return sent;
        }

        @Override
        protected void onPostExecute(final Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // On success the first page is reloaded to show the updated entries. On failure a
            // message is shown, and the selection has already been cleared.
            if (aBoolean) {
                getPage();
            } else {
                Utils.showToastBar(activity, "Произошла ошибка");
            }
        }
    }
}
