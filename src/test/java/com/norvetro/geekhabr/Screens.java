package com.norvetro.geekhabr;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.core.geekhabr.norvetro.geekhabrcore.database.Content;
import com.core.geekhabr.norvetro.geekhabrcore.database.DbHelper;
import com.core.geekhabr.norvetro.geekhabrcore.database.SessionHelper;
import com.core.geekhabr.norvetro.geekhabrcore.objects.Post;
import com.norvetro.geekhabr.activity.PostActivity;
import com.norvetro.geekhabr.activity.UriActivity;
import com.norvetro.geekhabr.adapters.BaseAdapter;
import com.norvetro.geekhabr.adapters.PostAdapter;
import com.norvetro.geekhabr.classes.BaseHolder;
import com.norvetro.geekhabr.fragments.list.BaseListFragment;
import com.tortetra.geekhabr.norvetro.geekhabrupp.upp.UniversalPageView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * Drives screens the way a user waits for them: lets the main looper run while pages load in the background.
 */
public class Screens {

    public static void waitUntil(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(getMainLooper()).idle();
            if (done.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(50);
        }
    }

    public static <T extends View> List<T> views(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root) && root.isShown()) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                found.addAll(views(group.getChildAt(i), type));
            }
        }
        return found;
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The row at adapter position i of a list, scrolled into view. */
    public static View row(final RecyclerView list, final int i) throws Exception {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                list.scrollToPosition(i);
                shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
                return list.findViewHolderForAdapterPosition(i) != null;
            }
        });
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    /** The post list that is on screen, once it has loaded some posts. */
    public static RecyclerView postList(final Activity activity) throws Exception {
        final List<RecyclerView> found = new ArrayList<>();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (RecyclerView list : views(activity.getWindow().getDecorView(), RecyclerView.class)) {
                    if (list.getAdapter() instanceof PostAdapter && !((PostAdapter) list.getAdapter()).getList().isEmpty()) {
                        found.add(list);
                        return true;
                    }
                }
                return false;
            }
        });
        return found.get(0);
    }

    /** The posts of the post list that is on screen, once it has loaded some. */
    public static List<Post> shownPosts(final Activity activity) throws Exception {
        return new ArrayList<>(((PostAdapter) postList(activity).getAdapter()).getList());
    }

    /** The footer text of a post list, as its adapter binds the footer row now. */
    public static TextView footer(RecyclerView list) {
        PostAdapter adapter = (PostAdapter) list.getAdapter();
        BaseHolder holder = adapter.createViewHolder(list, BaseAdapter.TYPE_FOOTER);
        adapter.bindViewHolder(holder, adapter.getList().size() + 1);
        return (TextView) holder.itemView.findViewById(R.id.footerTextView);
    }

    /** A link opened from outside: UriActivity starts the post screen. */
    public static PostActivity openPost(String url) {
        Activity uri = Robolectric.buildActivity(UriActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(url))).setup().get();
        return Robolectric.buildActivity(PostActivity.class, shadowOf(uri).getNextStartedActivity()).setup().get();
    }

    /** The body of the post on a post screen, once its page has loaded. */
    public static UniversalPageView postBody(Activity activity) throws Exception {
        final UniversalPageView page = (UniversalPageView) activity.findViewById(R.id.itemWebView);
        waitUntil(() -> page.getChildCount() > 0);
        return page;
    }

    /** The list (of any kind) that loads this URL, once it shows its rows or its empty-list text. */
    public static BaseListFragment shownList(final FragmentActivity activity, final String url) throws Exception {
        final List<BaseListFragment> found = new ArrayList<>();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (Fragment f : fragments(activity.getSupportFragmentManager())) {
                    BaseListFragment list = f instanceof BaseListFragment ? (BaseListFragment) f : null;
                    if (list != null && f.isAdded() && url.equals(list.url) && list.getAdapter() != null
                            && (list.getAdapter().getBasicItemCount() > 0 || list.textEmpty.getVisibility() == View.VISIBLE)) {
                        found.add(list);
                        return true;
                    }
                }
                return false;
            }
        });
        return found.get(0);
    }

    /** The fragments of a manager and, in turn, of their child managers. */
    public static List<Fragment> fragments(FragmentManager manager) {
        List<Fragment> found = new ArrayList<>();
        if (manager.getFragments() != null) {
            for (Fragment f : manager.getFragments()) {
                if (f != null) {
                    found.add(f);
                    found.addAll(fragments(f.getChildFragmentManager()));
                }
            }
        }
        return found;
    }

    /** The list of that type titled (or subtitled) name shown on screen, once it has loaded its items or its empty text. */
    public static <T extends BaseListFragment> T loadedList(final Activity activity, final Class<T> type, final String name) throws Exception {
        final List<T> found = new ArrayList<>();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // time goes on as on a device, so frames (layout, spinner and scroll events) run while the list loads
                shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
                for (Fragment f : fragments(((FragmentActivity) activity).getSupportFragmentManager())) {
                    if (type.isInstance(f) && f.getView() != null && f.getView().isShown() && (name.equals(type.cast(f).title) || name.equals(type.cast(f).subTitle))) {
                        T list = type.cast(f);
                        if (list.getAdapter() != null && !list.isRefresh()
                                && (list.getAdapter().getBasicItemCount() > 0 || list.textEmpty.getVisibility() == View.VISIBLE)) {
                            found.add(list);
                            return true;
                        }
                    }
                }
                return false;
            }
        });
        return found.get(0);
    }

    /** Signs alice in on habrahabr.ru as the login screen leaves it: her session (from the stand-in's data file) and her profile URL. */
    public static void loginAlice() {
        new SessionHelper(new DbHelper(RuntimeEnvironment.getApplication()).getDataBase())
                .insertSession("https://habrahabr.ru", "sess-alice-0001", "hsec-alice-0001");
        ContentValues user = new ContentValues();
        user.put(Content.Session.user_name, "alice");
        user.put(Content.Session.user_url, "https://habrahabr.ru/users/alice/");
        new SessionHelper(new DbHelper(RuntimeEnvironment.getApplication()).getDataBase()).insertLoginUserData("https://habrahabr.ru", user);
    }

    /** Does the action with no network (every connection goes through a proxy that isn't there) until done. */
    public static void offline(Runnable action, Callable<Boolean> done) throws Exception {
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", "9");
        try {
            action.run();
            waitUntil(done);
        } finally {
            System.clearProperty("https.proxyHost");
            System.clearProperty("https.proxyPort");
        }
    }
}
