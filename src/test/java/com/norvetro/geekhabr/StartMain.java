package com.norvetro.geekhabr;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.core.geekhabr.norvetro.geekhabrcore.objects.Post;
import com.norvetro.geekhabr.activity.MainActivity;
import com.norvetro.geekhabr.adapters.PostAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import standin.StandInSite;

/**
 * The README's start: runs the launcher against the stand-in site, prints what the main screen shows and
 * saves a picture of it. Not a test (its name keeps it out of the default run).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartMain {

    @Test
    public void start() throws Exception {
        StandInSite.start();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.out.println("Toolbar: " + Screens.text(activity, R.id.toolbar_title) + " / " + Screens.text(activity, R.id.toolbar_sub_title));
        // what the list shows at this moment: laying it out already loads the next page, and once the last page
        // has come in, the list has no footer row
        RecyclerView list = Screens.postList(activity);
        PostAdapter adapter = (PostAdapter) list.getAdapter();
        for (Post post : adapter.getList()) {
            System.out.println("  " + post.title);
        }
        System.out.println("Footer: " + (!adapter.useFooter() ? "none, the last page has come in"
                : adapter.isProgress() ? "loading the next page" : Screens.footer(list).getText()));

        View screen = activity.getWindow().getDecorView();
        screen.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved to target/main-screen.png");
    }
}
