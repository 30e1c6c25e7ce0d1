/*
 * Builds the navigation menu entries and the matching screen fragments for the two supported
 * sites. Each site has parallel arrays of titles and URLs, where an array position is also the
 * menu id. getHabrMenu and getGeekMenu turn those arrays into menu items whose id is that
 * position. When an item is chosen, getSiteFragment maps the site and id back through a switch to
 * the fragment to show. setUser_url must be called before the bookmarks entry (id 1) is opened,
 * because its URL is built from that value.
 */
package com.norvetro.geekhabr;

import com.core.geekhabr.norvetro.geekhabrcore.classes.BaseGeekMebu;
import com.core.geekhabr.norvetro.geekhabrcore.objects.GeekMenuItem;
import com.norvetro.geekhabr.fragments.BaseFragment;
import com.norvetro.geekhabr.fragments.geektime.GeekHubsSpinner;
import com.norvetro.geekhabr.fragments.geektime.RubricsFragment;
import com.norvetro.geekhabr.fragments.habrahabr.HabrHubsSpinner;
import com.norvetro.geekhabr.fragments.habrahabr.flows.FlowsFragment;
import com.norvetro.geekhabr.fragments.list.PostListFragment;
import com.norvetro.geekhabr.fragments.list.SavePostListFragment;
import com.norvetro.geekhabr.fragments.list.UserListFragment;
import com.norvetro.geekhabr.fragments.spinners.CompanyRubricsSpinnerFragment;
import com.norvetro.geekhabr.fragments.spinners.SandboxSpinnerFragment;
import com.norvetro.geekhabr.fragments.tabs.FavoriteTabs;
import com.norvetro.geekhabr.fragments.tm.TmSpinnerFragment;

import java.util.ArrayList;

public class GeekMenu extends BaseGeekMebu {
    /**
     * The site constants also index sites and sitesIcon, so all three must keep the same order.
     */
    public static final int[] SITES = {
            HABRAHABR, GEEKTIME
    };


    public final static int LOGINED = 0;
    public final static int NOLOGINED = 1;
    /**
     * Profile URL of the signed-in user; "favorites/" is appended to it to build the bookmarks URL
     * for either site.
     */
    private String user_url;

    public void setUser_url(String user_url) {
        this.user_url = user_url;
    }

    /**
     * Parallel to sites, indexed by the same site constant.
     */
    public int[] sitesIcon = {
            R.drawable.fab_habr,
            R.drawable.fab_geektimes
    };

    public String[] sites = {
            "Хабрахабр", "GeekTimes"
    };

    /**
     * Index is the menu id used by habrFragments, and habrUrls must stay the same length and
     * order. Entries 0 and 1 are the ones hidden when the user is not logged in.
     */
    public String[] habrTitles = {
            "Моя лента",
            "Закладки",
            "Публикации",
            "TM Feed",
            "Сохранённые",
            "Хабы",
            "Компании",
            "Пользователи",
            "Песочница"

    };
    /**
     * Positions 1 to 4 hold only the site root; for those entries the fragment chosen in
     * habrFragments decides what is loaded.
     */
    public String[] habrUrls = {
            "https://habrahabr.ru/feed/",
            "https://habrahabr.ru",
            "https://habrahabr.ru",
            "https://habrahabr.ru",
            "https://habrahabr.ru",
            "https://habrahabr.ru/hubs/",
            "https://habrahabr.ru/companies/",
            "https://habrahabr.ru/users/",
            "https://habrahabr.ru/sandbox/"
    };

    public String[] geekTitles = {
            "Моя лента",
            "Закладки",
            "Публикации",
            "TM Feed",
            "Сохранённые",
            "Хабы",
            "Компании",
            "Пользователи",
            "Песочница"
    };

    /**
     * Same layout as habrUrls, with the GeekTimes host.
     */
    public String[] geekUrls = {
            "https://geektimes.ru/feed/",
            "https://geektimes.ru",
            "https://geektimes.ru",
            "https://geektimes.ru",
            "https://geektimes.ru",
            "https://geektimes.ru/hubs/",
            "https://geektimes.ru/companies/",
            "https://geektimes.ru/users/",
            "https://geektimes.ru/sandbox/"
    };

    /**
     * Any site value other than HABRAHABR falls through to the GeekTimes fragments.
     */
    public BaseFragment getSiteFragment(int site, int menuId) {
        BaseFragment f;
        switch (site) {
            case HABRAHABR:
                f = habrFragments(menuId);
                break;
            default:
                f = geekFragments(menuId);
        }

        return f;
    }

    /**
     * A menuId outside 0 to 8 matches no case and yields null. The caller must handle that result.
     */
    private BaseFragment habrFragments(int menuId) {
        BaseFragment fragment = null;
        // habrahabr
        switch (menuId) {
            case 0:
                fragment = PostListFragment.newInstance("https://habrahabr.ru/feed/", "https://habrahabr.ru", sites[HABRAHABR], habrTitles[0]);
                break;
            case 1:
                fragment = FavoriteTabs.newInstance(user_url + "favorites/", sites[HABRAHABR]);
                break;
            case 2:
                // Publications on this site open a flows screen, while the same id on GeekTimes
                // opens a rubrics screen.
                fragment = FlowsFragment.newInstance("https://habrahabr.ru", sites[HABRAHABR], habrTitles[2]);
                break;
            case 3:
                // Passes the site root plus the TM Feed API base URL, and the trailing argument
                // differs per site.
                fragment = TmSpinnerFragment.newInstance("https://habrahabr.ru", "https://tmfeed.ru/api/v1/", "TM Feed", sites[HABRAHABR], 1);
                break;
            case 4:
                fragment = SavePostListFragment.newInstance("https://habrahabr.ru", "https://habrahabr.ru", sites[HABRAHABR], habrTitles[4]);
                break;
            case 5:
                fragment = HabrHubsSpinner.newInstance("https://habrahabr.ru/hubs/", sites[HABRAHABR], habrTitles[5]);
                break;
            case 6:
                fragment = CompanyRubricsSpinnerFragment.newInstance("https://habrahabr.ru/companies/", sites[HABRAHABR], habrTitles[6]);
                break;
            case 7:
                fragment = UserListFragment.newInstance("https://habrahabr.ru/users/", sites[HABRAHABR], habrTitles[7]);
                break;
            case 8:
                // The sandbox screen gets both the sandbox list URL and the site root.
                fragment = SandboxSpinnerFragment.newInstance("https://habrahabr.ru/sandbox/", "https://habrahabr.ru", sites[HABRAHABR], habrTitles[8]);
                break;
        }
        return fragment;
    }

    /**
     * Mirrors habrFragments with GeekTimes URLs, and also returns null for an unknown menuId.
     */
    private BaseFragment geekFragments(int menuId) {
        BaseFragment fragment = null;
        switch (menuId) {
            case 0:
                fragment = PostListFragment.newInstance("https://geektimes.ru/feed/", "https://geektimes.ru", sites[GEEKTIME], geekTitles[0]);
                break;
            case 1:
                fragment = FavoriteTabs.newInstance(user_url + "favorites/", sites[GEEKTIME]);
                break;
            case 2:
                fragment = RubricsFragment.newInstance( "https://geektimes.ru",sites[GEEKTIME], geekTitles[2]);
                break;
            case 3:
                fragment = TmSpinnerFragment.newInstance("https://geektimes.ru", "https://tmfeed.ru/api/v1/", "TM Feed",sites[GEEKTIME], 2);
                break;
            case 4:
                fragment = SavePostListFragment.newInstance("https://geektimes.ru", "https://geektimes.ru", sites[GEEKTIME], geekTitles[4]);
                break;
            case 5:
                fragment = GeekHubsSpinner.newInstance( "https://geektimes.ru/hubs/",sites[GEEKTIME], geekTitles[5]);
                break;
            case 6:
                fragment = CompanyRubricsSpinnerFragment.newInstance( "https://geektimes.ru/companies/",sites[GEEKTIME], geekTitles[6]);
                break;
            case 7:
                fragment = UserListFragment.newInstance( "https://geektimes.ru/users/",sites[GEEKTIME], geekTitles[7]);
                break;
            case 8:
                fragment = SandboxSpinnerFragment.newInstance( "https://geektimes.ru/sandbox/","https://geektimes.ru",sites[GEEKTIME], geekTitles[8]);
                break;
        }

        return fragment;
    }

    /**
     * Builds one item per title, starting at index first.
     */
    public ArrayList<GeekMenuItem> getHabrMenu(boolean logined) {
        // without login the feed and bookmarks entries are skipped
        int first = 2;
        if (logined)
            first = 0;

        ArrayList<GeekMenuItem> list = new ArrayList<>();
        // Example: not logged in, so the loop runs from 2 to 8 and yields 7 items with ids 2 to 8.
        // Logged in, it yields 9 items with ids 0 to 8.
        for (int i = first; i < habrTitles.length; i++) {
            GeekMenuItem item = new GeekMenuItem();
            item.subTitle = habrTitles[i];
            item.title = sites[HABRAHABR];
            item.url = habrUrls[i];
            item.base_url = "https://habrahabr.ru";
            // The id keeps the array position rather than the list position, so getSiteFragment
            // still resolves the right screen when the first two entries are skipped.
            item.id = i;
            item.site = HABRAHABR;
            list.add(item);
        }

        return list;
    }

    /**
     * Same construction as getHabrMenu over the GeekTimes arrays; both methods must keep identical
     * skip rules so ids stay consistent.
     */
    public ArrayList<GeekMenuItem> getGeekMenu(boolean logined) {
        // without login the feed and bookmarks entries are skipped
        int first = 2;
        if (logined)
            first = 0;

        ArrayList<GeekMenuItem> list = new ArrayList<>();
        for (int i = first; i < geekTitles.length; i++) {
            GeekMenuItem item = new GeekMenuItem();
            item.subTitle = geekTitles[i];
            item.title = sites[GEEKTIME];
            item.url = geekUrls[i];
            item.base_url = "https://geektimes.ru";
            item.id = i;
            item.site = GEEKTIME;
            list.add(item);
        }

        return list;
    }
}
