/*
 * Builds the whole settings screen in code: onCreate reads the current values from the default
 * SharedPreferences, then adds categories for general options, the feed, posts, comments and an
 * about section, filled with checkbox, list and plain entries. Entries given a key are stored by
 * the preference framework under the public constants, so other code can read the same keys.
 * Change listeners keep list summaries current through getSummaryValues, enable or disable the
 * WiFi caching box, and set the host activity's result. The about entries hold intents from
 * getIntent and getShareIntent, which the framework starts when an entry is tapped.
 */
package com.norvetro.geekhabr.preferences;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvetro.geekhabr.R;
import com.norvetro.geekhabr.activity.GeekHabrActivity;
import com.norvetro.geekhabr.classes.Utils;

public class PreferencesFragment extends PreferenceFragment {

    /**
     * Keys of the stored settings. List entries store their value as a String and checkboxes as a
     * boolean, so readers must use the matching getter for each key.
     */
    public static final String COLUMN_GONFIGURATION_KEY = "column_configuration_key";
    public static final String FEED_STYLE_KEY = "feed_style_key";
    public static final String TEXT_SICE_POST = "post_text_sice";
    public static final String TEXT_SICE_FEED = "feed_text_sice";
    public static final String TEXT_SICE_COMMENT = "comment_text_sice";
    public static final String APP_STYLE_KEY = "app_style_key";
    public static final String IMAGE_SHOW_POST_KEY = "image_show_post_key";
    public static final String IMAGE_SHOW_COMMENT_KEY = "image_show_comment_key";
    public static final String TEXT_SICE_POST_TITLE = "post_title_text_sice";
    public static final String CACHE_DATA_KEY = "cache_data_key";
    public static final String CACHE_WIFI_DATA_KEY = "cache_wifi_data_key";
    /**
     * Read only in onCreate to seed the fields below. Later changes reach storage through the
     * preference framework, not through this reference.
     */
    SharedPreferences prefs;

    /**
     * Local copies of the stored values. While a change listener runs, the new value has not been
     * written yet, so listeners update these fields from the new value and build summaries from
     * them rather than from prefs.
     */
    String text_sice_feed;
    String app_style;
    String text_sice_post;
    String text_sice_comment;
    String feed_style;
    String text_sice_post_title;

    boolean image_load_comment;
    boolean image_load_post;
    boolean cache_data;
    boolean cache_wifi_data;
    boolean colunm_configuration;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this fragment instance across configuration changes such as rotation, instead of
        // creating a new one.
        setRetainInstance(true);

        // Store link built from this app's package name; it is opened through getIntent with a
        // view action.
        final String play = "market://details?id=" + getActivity().getPackageName();
        // The screen is built in code and set before any entries are added, so each entry joins a
        // hierarchy already tied to this fragment's preference manager.
        PreferenceScreen root = getPreferenceManager().createPreferenceScreen(getActivity());
        setPreferenceScreen(root);


        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

//        УСТАНАВЛИВАЕМ ЗНАЧЕНИЕ ТЕКУЩИХ НАСТРОЕК================================

        text_sice_post_title = prefs.getString(TEXT_SICE_POST_TITLE, "20");
        // These defaults apply only when a key has never been written. A default missing from its
        // values array makes getSummaryValues return null, leaving that entry's summary empty.
        text_sice_feed = prefs.getString(TEXT_SICE_FEED, "14");
        text_sice_post = prefs.getString(TEXT_SICE_POST, "16");
        text_sice_comment = prefs.getString(TEXT_SICE_COMMENT, "16");
        feed_style = prefs.getString(FEED_STYLE_KEY, "0");
        Log.e("tr", "prefs STYLE: " + feed_style);
        app_style = prefs.getString(APP_STYLE_KEY, "0");

        image_load_post = prefs.getBoolean(IMAGE_SHOW_POST_KEY, true);
        image_load_comment = prefs.getBoolean(IMAGE_SHOW_COMMENT_KEY, true);

        cache_data = prefs.getBoolean(CACHE_DATA_KEY, true);
        cache_wifi_data = prefs.getBoolean(CACHE_WIFI_DATA_KEY, true);

        colunm_configuration = prefs.getBoolean(COLUMN_GONFIGURATION_KEY, false);

//        ОБЩИЕ НАСТРОЙКИ========================================================
        PreferenceCategory category = new PreferenceCategory(getActivity());
        // Category keys only name the groups. Screen order follows the order of addPreference
        // calls, so "cat4" appears first and "cat0" last.
        category.setKey("cat4");
        category.setTitle("Общие");
        root.addPreference(category);

//        СТИЛЬ ОТОБРАЖЕНИЯ ПРИЛОЖЕНИЯ
        final ListPreference style = new ListPreference(getActivity());
        style.setKey(APP_STYLE_KEY);
        style.setTitle("Стиль приложения");
        style.setEntries(R.array.app_styles);
        style.setEntryValues(R.array.app_styles_value);
        // The summary shows the label that matches the stored value, not the raw value, because
        // entries and values come from separate arrays.
        style.setSummary(getSummaryValues(R.array.app_styles, R.array.app_styles_value, app_style));
        category.addPreference(style);
        // Unlike the other list entries, this listener does not refresh the summary. It calls
        // Utils.restartApp and returns true so the new value is accepted and stored.
        style.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object o) {
                Utils.restartApp(getActivity());
                return true;
            }
        });

//            КЕШИРОВАНИЕ ДАННЫХ

        final CheckBoxPreference cacheBox = new CheckBoxPreference(getActivity());
        cacheBox.setKey(CACHE_DATA_KEY);
        cacheBox.setTitle("Кеширование данных");
        cacheBox.setChecked(cache_data);
        category.addPreference(cacheBox);

        final CheckBoxPreference cacheWifiBox = new CheckBoxPreference(getActivity());
        cacheWifiBox.setKey(CACHE_WIFI_DATA_KEY);
        // The WiFi caching box can only be changed while general caching is on. It starts from the
        // stored value and is then toggled by the listener on cacheBox.
        cacheWifiBox.setEnabled(cache_data);
        cacheWifiBox.setTitle("Кешировать при WiFi");
        cacheWifiBox.setChecked(cache_wifi_data);
        category.addPreference(cacheWifiBox);

        cacheBox.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // A checkbox reports its new state as a Boolean, so the cast unboxes it. Returning
                // true lets both the checkbox state and the stored value change.
                cacheWifiBox.setEnabled((boolean) newValue);
                return true;
            }
        });


//        ЛЕНТА СТАТЕЙ=============================================================

        PreferenceCategory cat1 = new PreferenceCategory(getActivity());
        cat1.setKey("cat1");
        cat1.setTitle("Лента");
        root.addPreference(cat1);

        final ListPreference stylefeed = new ListPreference(getActivity());
        stylefeed.setKey(FEED_STYLE_KEY);
        stylefeed.setTitle("Стиль");
        stylefeed.setEntries(R.array.feed_styles);
        stylefeed.setEntryValues(R.array.feed_styles_value);
        stylefeed.setSummary(getSummaryValues(R.array.feed_styles, R.array.feed_styles_value, feed_style));
        cat1.addPreference(stylefeed);
        stylefeed.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object o) {
                // Marks the host activity's result as OK, so an activity that started it for a
                // result can see that a feed display setting was changed.
                getActivity().setResult(Activity.RESULT_OK);
                // The field is set before the summary is rebuilt, because the stored value still
                // holds the old choice at this point.
                feed_style = o.toString();
                stylefeed.setSummary(getSummaryValues(R.array.feed_styles, R.array.feed_styles_value, feed_style));
                return true;
            }
        });


        // No listener: the framework stores the new state under COLUMN_GONFIGURATION_KEY on its
        // own, and the activity result is left as it is.
        CheckBoxPreference boxColumnConftig = new CheckBoxPreference(getActivity());
        boxColumnConftig.setKey(COLUMN_GONFIGURATION_KEY);
        boxColumnConftig.setTitle("Несколько столбцов");
        boxColumnConftig.setChecked(colunm_configuration);
        cat1.addPreference(boxColumnConftig);

        final ListPreference textsicefeed = new ListPreference(getActivity());
        textsicefeed.setKey(TEXT_SICE_FEED);
        textsicefeed.setTitle("Размер текста");
        textsicefeed.setEntries(R.array.text_post_sice);
        // Entries and values share one array, so getSummaryValues returns the value itself as the
        // summary, for example "14" gives "14".
        textsicefeed.setEntryValues(R.array.text_post_sice);
        textsicefeed.setSummary(getSummaryValues(R.array.text_post_sice, R.array.text_post_sice, text_sice_feed));
        cat1.addPreference(textsicefeed);
        textsicefeed.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object o) {
                getActivity().setResult(Activity.RESULT_OK);
                text_sice_feed = o.toString();
                textsicefeed.setSummary(getSummaryValues(R.array.text_post_sice, R.array.text_post_sice, text_sice_feed));
                return true;
            }
        });

//        СТАТЬЯ ==================================================================
        PreferenceCategory post = new PreferenceCategory(getActivity());
        post.setKey("cat2");
        post.setTitle("Пост");
        root.addPreference(post);

        final CheckBoxPreference imgBoxpost = new CheckBoxPreference(getActivity());
        imgBoxpost.setKey(IMAGE_SHOW_POST_KEY);
        imgBoxpost.setTitle("Картинки");
        imgBoxpost.setChecked(image_load_post);
        imgBoxpost.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object o) {
                // The field is kept in step and the box is set explicitly. The framework also
                // applies the new state once the listener returns true.
                image_load_post = (boolean) o;
                imgBoxpost.setChecked(image_load_post);
                getActivity().setResult(Activity.RESULT_OK);
                return true;
            }
        });
        post.addPreference(imgBoxpost);

        final ListPreference textSice = new ListPreference(getActivity());
        textSice.setKey(TEXT_SICE_POST);
        textSice.setTitle("Размер текста");
        textSice.setEntries(R.array.text_post_sice);
        textSice.setEntryValues(R.array.text_post_sice);
        textSice.setSummary(getSummaryValues(R.array.text_post_sice, R.array.text_post_sice, text_sice_post));
        post.addPreference(textSice);
        textSice.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object o) {
                getActivity().setResult(Activity.RESULT_OK);
                text_sice_post = o.toString();
                textSice.setSummary(getSummaryValues(R.array.text_post_sice, R.array.text_post_sice, text_sice_post));
                return true;
            }
        });

        // The title size reuses the same size array as body text, so its default "20" must be in
        // that array to get a summary.
        final ListPreference textpost_title_sice = new ListPreference(getActivity());
        textpost_title_sice.setKey(TEXT_SICE_POST_TITLE);
        textpost_title_sice.setTitle("Размер заголовка");
        textpost_title_sice.setEntries(R.array.text_post_sice);
        textpost_title_sice.setEntryValues(R.array.text_post_sice);
        textpost_title_sice.setSummary(getSummaryValues(R.array.text_post_sice, R.array.text_post_sice, text_sice_post_title));
        post.addPreference(textpost_title_sice);
        textpost_title_sice.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object o) {
                getActivity().setResult(Activity.RESULT_OK);
                text_sice_post_title = o.toString();
                textpost_title_sice.setSummary(getSummaryValues(R.array.text_post_sice, R.array.text_post_sice, text_sice_post_title));
                return true;
            }
        });

//        КОММЕНТАРИИ===========================================================
        PreferenceCategory comments = new PreferenceCategory(getActivity());
        comments.setKey("cat3");
        comments.setTitle("Комментарии");
        root.addPreference(comments);

        final CheckBoxPreference imgBoxComments = new CheckBoxPreference(getActivity());
        imgBoxComments.setKey(IMAGE_SHOW_COMMENT_KEY);
        imgBoxComments.setTitle("Картинки");
        // No listener here: a change is stored by the framework without touching the field or the
        // activity result.
        imgBoxComments.setChecked(image_load_comment);
        comments.addPreference(imgBoxComments);

        final ListPreference textsiceComments = new ListPreference(getActivity());
        textsiceComments.setKey(TEXT_SICE_COMMENT);
        textsiceComments.setTitle("Размер текста");
        textsiceComments.setEntries(R.array.text_post_sice);
        textsiceComments.setEntryValues(R.array.text_post_sice);
        textsiceComments.setSummary(getSummaryValues(R.array.text_post_sice, R.array.text_post_sice, text_sice_comment));
        comments.addPreference(textsiceComments);

        textsiceComments.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object o) {
                // Updates the field and then the summary, following the same pattern as the other
                // size lists.
                text_sice_comment = o.toString();
                textsiceComments.setSummary(getSummaryValues(R.array.text_post_sice, R.array.text_post_sice, text_sice_comment));
                return true;
            }
        });
//    ====================================== О ПРИЛОЖЕНИИ ====================

//        HEADER
        PreferenceCategory about = new PreferenceCategory(getActivity());
        about.setKey("cat0");
        about.setTitle("О приложении");
        root.addPreference(about);
//    ########### VERSION ##################
        Preference version = new Preference(getActivity());
        // Shows the app name and icon with the version as summary; if getVersion returns null, the
        // entry has no summary line.
        version.setTitle(R.string.app_name);
        version.setIcon(R.drawable.ic_launcher);
        version.setSummary(getVersion());
        about.addPreference(version);

//    ########### СТРАНИЦА ПОЛИТИКА КОНФИДЕНЦИАЛЬНОСТИ #############
        Preference ppolitic = new Preference(getActivity());
        ppolitic.setTitle("Политика конфиденциальности");
        // An explicit intent for GeekHabrActivity inside this app, started when the entry is
        // tapped.
        ppolitic.setIntent(new Intent(getActivity(), GeekHabrActivity.class));
        about.addPreference(ppolitic);


//    ############ MARKET
        Preference market = new Preference(getActivity());
        market.setTitle("Оценить");
        market.setSummary("Оцените приложение в Google Play");
        // Tapping opens the store link built at the top of onCreate with a view action.
        market.setIntent(getIntent(play));
        about.addPreference(market);

//    ####### SHARE
        Preference pshare = new Preference(getActivity());
        pshare.setTitle("Поделиться");
        pshare.setSummary("Поделитесь приложением с друзьями");
        // Tapping sends the app's web store link as plain text; the system lets the user pick the
        // target app.
        pshare.setIntent(getShareIntent());
        about.addPreference(pshare);

//    ############ КОНТАКТЫ DEV ================
//    ######### Отправка отзыва #########
        Preference pmail = new Preference(getActivity());
        pmail.setTitle("Отправить отзыв");
        String emailDeveloper = "developer@mail.example";
        // A mailto URI given to a view intent lets a mail app open with the recipient already
        // filled in.
        pmail.setIntent(getIntent("mailto:" + emailDeveloper));
        about.addPreference(pmail);
//    ########### ОБСУЖДЕНИЕ В TELEGRAM #############
        Preference pAbout = new Preference(getActivity());
        pAbout.setTitle("Обсудить в Telegram");
        // A view intent for a web link, handled by whatever app the system picks for that link.
        pAbout.setIntent(getIntent("https://t.me/example_chat"));
        about.addPreference(pAbout);

//########### ДИЗАЙН ########
        Preference designer = new Preference(getActivity());
        designer.setTitle("Дизайн");
        designer.setSummary("example_designer");
        String emailDesigner = "designer@mail.example";
        designer.setIntent(getIntent("mailto:" + emailDesigner));
        about.addPreference(designer);

        // Has no intent and no listener, so it is shown as text and tapping it does nothing.
        Preference copiright = new Preference(getActivity());
        copiright.setTitle("©2016 example_dev");
        about.addPreference(copiright);


    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Uses the web form of the store link, since the text is read by people and other apps, not by
     * the store app itself.
     */
    private Intent getShareIntent() {
        String play = "https://play.google.com/store/apps/details?id=" + getActivity().getPackageName();
        Intent shareActivity = new Intent(Intent.ACTION_SEND);
        shareActivity.setType("text/plain");
        shareActivity.putExtra(Intent.EXTRA_TEXT, play);
        return shareActivity;
    }

    /**
     * Builds a view intent for any URI string: a store URI, a mailto address or a web link. Which
     * app opens it is left to the system.
     */
    private Intent getIntent(String uri) {

        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(uri));
        return i;
    }

    /**
     * Reads versionName from the package manager with no extra flags, and returns it after a
     * label. If the package name is not found, info stays null and the method returns null.
     */
    private String getVersion() {

        String version = null;
        PackageInfo info = null;
        try {
            String name = getActivity().getPackageName();
            info = getActivity().getPackageManager().getPackageInfo(name, 0);
        } catch (PackageManager.NameNotFoundException e) {
            // version stays null
        }
        if (info != null) {
            version = "Версия " + info.versionName;
        }

        return version;
    }

    /**
     * Maps a stored value to its display label. It finds the value's index in the values array and
     * returns the summary at the same index, so both arrays must be in the same order and the same
     * length. Example: if values were {"0","1"} with summaries {"A","B"} and value is "1", the
     * match at index 1 returns "B". If nothing matches, it returns null.
     */
    private String getSummaryValues(int summaries, int values, String value) {
        String summary = null;
        String values_str[] = getResources().getStringArray(values);
        //  Сравниваеи хранимое значение lST_Pref со значенями опции
        // ,наидем знечение сравниваем
        for (int i = 0; i < values_str.length; i++) {
            // value must not be null: callers pass strings read with non-null defaults or taken
            // from o.toString().
            if (value.equals(values_str[i])) {
                // The loop does not stop at the first match, so if a value appears twice, the
                // summary comes from the last matching index.
                summary = getResources().getStringArray(summaries)[i];
            }
        }

        return summary;
    }


}
