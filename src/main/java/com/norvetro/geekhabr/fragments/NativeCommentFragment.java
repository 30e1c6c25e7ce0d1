/*
 * Shows the comment thread of one post, given by its URL, in a paged list, and lets the user post
 * replies. On start the post is read from the local database, or, when it is absent, has no id or
 * a refresh was requested, it is fetched through onRefresh. Each page of comments is parsed off
 * the main thread by CommentListParser, which gets the raw comment data, an offset and the
 * DoomPadding list returned with the previous page. A scroll listener asks for the next page near
 * the list's end. A successful reply reloads everything.
 */
package com.norvetro.geekhabr.fragments;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.core.geekhabr.norvetro.geekhabrcore.classes.DoomPadding;
import com.core.geekhabr.norvetro.geekhabrcore.database.DbHelper;
import com.core.geekhabr.norvetro.geekhabrcore.database.PostHelper;
import com.core.geekhabr.norvetro.geekhabrcore.objects.Post;
import com.core.geekhabr.norvetro.geekhabrcore.objects.PostComment;
import com.core.geekhabr.norvetro.geekhabrcore.parser.PageParser;
import com.norvetro.geekhabr.App;
import com.norvetro.geekhabr.adapters.BaseAdapter;
import com.norvetro.geekhabr.adapters.PostCommentAdapter;
import com.norvetro.geekhabr.classes.tasks.BasePostTask;
import com.norvetro.geekhabr.fragments.list.BaseListFragment;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONObject;

public class NativeCommentFragment extends BaseListFragment implements BaseAdapter.OnClickFooterEvent, PostCommentAdapter.OnReplyClickListener {

    private Post content;
    private PostCommentAdapter adapter;
    private ArrayList<DoomPadding> allDoom;

    /**
     * The update flag sets "_refresh", which makes onActivityCreated fetch from the network even
     * when a cached post exists.
     */
    public static NativeCommentFragment newInstance(String url, boolean update) {
        NativeCommentFragment f = new NativeCommentFragment();
        Bundle args = new Bundle();
        args.putString("_url", url);
        args.putBoolean("_refresh", update);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            boolean refresh = getArguments().getBoolean("_refresh");
            initAdapter();
            content = new PostHelper(new DbHelper(activity).getDataBase()).readPost(url);
            // A cached post is used only if it carries a post_id and no refresh was asked for;
            // otherwise the post is loaded through onRefresh.
            if (content != null && content.post_id != null && !refresh) {
                adapter.setPostId(content.post_id);
                parseContent(0);
            } else {
                onRefresh();
            }
            // The result starts as cancelled and becomes RESULT_OK only after a successful network
            // load in onRefresh.
            activity.setResult(Activity.RESULT_CANCELED);
            setupNativeAd();
        } catch (Throwable e) {
            App.getInstance().err.uncaughtException(null, e);
            App.getInstance().err.CheckErrorAndSendMail(activity, "", url);
        }
    }

    private void initAdapter() {
        adapter = new PostCommentAdapter(activity, base_url);
        recyclerView.setAdapter(adapter);
        adapter.setOnClickFooterEvent(this);
        adapter.setOnReplyClickListener(this);
    }

    @Override
    public BaseAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void onFooterClick() {
    }

    @Override
    public boolean isConfiguration() {
        return false;
    }

    /**
     * Pages are parsed on the shared thread pool; content.comments is the single task parameter,
     * and allDoom carries the state returned with the previous page.
     */
    private void parseContent(int offset) {
        new CommentListParser(offset, allDoom)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, content.comments);
    }



    @Override
    public void onRefresh() {
        super.onRefresh();
        com.norvetro.geekhabr.classes.PostHelper.getPost(activity, url, true, false, new com.norvetro.geekhabr.classes.PostHelper.OnPostResultListener() {
            @Override
            public void onPreExecute() {
                setProgress(true);
                textEmpty.setVisibility(View.GONE);
            }

            @Override
            public void onPostExecute(ArrayList<Post> list) {
                setProgress(false);
                if (list.size() != 0) {
                    // The scroll listener is detached before the data is replaced, so a scroll
                    // during the reload cannot ask for a page at a stale offset.
                    recyclerView.removeOnScrollListener(scrollListener);
                    content = list.get(0);
                    adapter.setPostId(content.post_id);
                    // Old rows are cleared so that parsing restarts at offset 0 for the new post.
                    adapter.removeData();
                    parseContent(0);
                    activity.setResult(Activity.RESULT_OK);
                }
            }

            @Override
            public void onPostFailure() {
                setProgress(false);
                checkAdapterIsEmpty(adapter, "Произошла ошибка");
            }
        });
    }


    /**
     * The counters live in the listener and persist between callbacks, so pastVisiblesItems keeps
     * its last value when no first-visible position is returned.
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        int pastVisiblesItems, visibleItemCount, totalItemCount;

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            visibleItemCount = mLayoutManager.getChildCount();
            totalItemCount = mLayoutManager.getItemCount();
            int[] firstVisibleItems = null;
            // Passing null lets the layout manager allocate the array; only the first span's
            // position is used.
            firstVisibleItems = mLayoutManager.findFirstVisibleItemPositions(firstVisibleItems);
            if (firstVisibleItems != null && firstVisibleItems.length > 0)
                pastVisiblesItems = firstVisibleItems[0];

            // Loads when the last visible row is within five of the end, e.g. 8 visible from
            // position 10 of 22 gives 18 >= 17, so the next page starts.
            if ((visibleItemCount + pastVisiblesItems) >= (totalItemCount - 5)) {
                // The refresh flag blocks repeated requests while a page is in flight;
                // CommentListParser clears it after a non-empty page.
                if (!isRefresh()) {
                    setRefresh(true);
                    // The offset is the number of items already loaded, so the parser continues
                    // after them.
                    parseContent(adapter.getBasicItemCount());
                }
            }
        }
    };

    public class CommentListParser extends AsyncTask<String, Void, PostComment> {

        private int offset;
        private ArrayList<DoomPadding> doom;

        public CommentListParser(int offset, ArrayList<DoomPadding> doom) {
            this.offset = offset;
            this.doom = doom;
            Log.e("tr", "offset: " + offset);
        }

        @Override
        protected PostComment doInBackground(String[] params) {
            return new PageParser(activity).getPostCommentList(params[0], offset, doom);
        }

        @Override
        protected void onPostExecute(PostComment result) {
            super.onPostExecute(result);
            if (result != null) {
                // Keeping the returned DoomPadding list lets the next page continue from this
                // page's state.
                allDoom = result.doom;
                adapter.addData(result);
                if (result.comments.size() > 0) {
                    // The listener is removed before it may be re-added, so it is never registered
                    // twice, and it stays off once a page holds fewer than 20 comments.
                    recyclerView.removeOnScrollListener(scrollListener);
                    // a full page means more comments may follow
                    if (result.comments.size() == 20) {
                        recyclerView.addOnScrollListener(scrollListener);
                    }
                    setRefresh(false);
                }
                checkAdapterIsEmpty(adapter, "Ничего не найдено");
            } else
                checkAdapterIsEmpty(adapter, "Произошла ошибка");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the URL is saved, so a restored fragment reloads its post from that URL.
        outState.putString("_url", url);
    }

    /**
     * Posts the text as a reply to the comment parent_id of the current post.
     */
    @Override
    public void onReplyClick(final String parent_id, final String text) {
        new BasePostTask(activity) {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected JSONObject doInBackground(String[] params) {
                Calendar c = Calendar.getInstance();
                long date = c.getTime().getTime();

                // The request fields are filled in just before super.doInBackground, which
                // receives the "/json/comment/" path given to execute; "ts" is the current time in
                // milliseconds.
                data.put("ts", String.valueOf(date));
                data.put("tt", "2");
                // Needs content to be loaded, since the post id identifies the thread.
                data.put("ti", content.post_id);
                data.put("comment_id", "0");
                data.put("parent_id", parent_id);
                data.put("list", "");
                data.put("source", "");
                data.put("text", text);
                data.put("action", "add");

                return super.doInBackground(params);
            }

            @Override
            protected void onPostExecute(JSONObject jsonObject) {
                super.onPostExecute(jsonObject);
                // The list is reloaded only when the server's "messages" value equals "ok", so the
                // new reply shows up.
                if (jsonObject != null && !jsonObject.isNull("messages")){
                    String messages = jsonObject.optString("messages");
                    if (messages != null && messages.equals("ok")) {
                        onRefresh();
                    }
                }
            }
        }.execute("/json/comment/");
    }
}
