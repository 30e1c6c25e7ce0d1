package com.norvetro.geekhabr;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.core.geekhabr.norvetro.geekhabrcore.objects.Post;
import com.norvetro.geekhabr.adapters.PostAdapter;
import com.norvetro.geekhabr.fragments.list.BaseListFragment;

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

    /** The posts of the post list that is on screen, once it has loaded some. */
    public static List<Post> shownPosts(final Activity activity) throws Exception {
        final List<Post> posts = new ArrayList<>();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (RecyclerView list : views(activity.getWindow().getDecorView(), RecyclerView.class)) {
                    if (list.getAdapter() instanceof PostAdapter && !((PostAdapter) list.getAdapter()).getList().isEmpty()) {
                        posts.addAll(((PostAdapter) list.getAdapter()).getList());
                        return true;
                    }
                }
                return false;
            }
        });
        return posts;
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

    private static List<Fragment> fragments(FragmentManager manager) {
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
}
