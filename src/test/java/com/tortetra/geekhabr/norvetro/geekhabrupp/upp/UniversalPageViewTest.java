/*
 * Robolectric tests for UniversalPageView. The first hands it a PageParser table before any layout
 * has run. It then lets the main looper run and checks the cell widths and rows. The second builds
 * the view under an xhdpi configuration with a 20sp textSize attribute. It checks that the text
 * size and Utils.dpToPx each apply the density factor of 2 once.
 */
package com.tortetra.geekhabr.norvetro.geekhabrupp.upp;

import android.app.Activity;
import android.util.AttributeSet;
import android.widget.TableRow;
import android.widget.TextView;

import com.core.geekhabr.norvetro.geekhabrcore.parser.PageParser;
import com.tortetra.geekhabr.norvetro.geekhabrupp.R;
import com.tortetra.geekhabr.norvetro.geekhabrupp.upp.views.ParserTableView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import static android.os.Looper.getMainLooper;
import static com.norvetro.geekhabr.Screens.views;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The renderer: blocks handed to the page view before its first layout, as the post screen and the comment lists do.
 */
@RunWith(RobolectricTestRunner.class)
public class UniversalPageViewTest {

    @Test
    public void tableBeforeTheFirstLayoutGetsEvenColumnsAndSkipsAnEmptyRow() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UniversalPageView page = new UniversalPageView(activity);
        activity.setContentView(page);
        // The list is set after the page is attached but before the looper has run any layout
        // pass, so the table is built while the page has no width yet.
        page.setPageItemList(new PageParser().getPostContentList(
                "<table><tr><th>Подход</th><th>Скорость</th></tr><tr></tr><tr><td>Регулярки</td><td>медленно</td></tr></table>"));
        // Running the queued main-looper work lets the layout pass happen, so the widths checked
        // below are set.
        shadowOf(getMainLooper()).idle();

        List<ParserTableView> tables = views(page, ParserTableView.class);
        assertEquals(1, tables.size());
        List<TextView> cells = views(tables.get(0), TextView.class);
        // Two header cells plus two data cells; the empty row contributes no cell.
        assertEquals(4, cells.size());
        for (TextView cell : cells)
            assertEquals(cell.getText().toString(), page.getWidth() / 2, cell.getWidth(), 1);
        assertEquals(4, views(tables.get(0), TableRow.class).size());
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void layoutTextSizeAndDpAreScaledOnceOnAHighDensityScreen() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.textSize, "20sp").build();
        UniversalPageView page = new UniversalPageView(activity, attrs);
        page.setPageItemList(new PageParser().getPostContentList("<p>Текст</p>"));

        // xhdpi has a density of 2, so 20sp is 40 px at the default font scale; applying the
        // density twice would give 80.
        assertEquals(40f, ((TextView) page.getChildAt(0)).getTextSize(), 0.5f);
        // 16 dp times the xhdpi density of 2 is 32 px.
        assertEquals(32, Utils.dpToPx(activity, 16));
    }
}
