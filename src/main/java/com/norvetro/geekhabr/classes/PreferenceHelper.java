/*
 * Reads and writes settings through the SharedPreferences and Context from BasePreference, and
 * derives theme colors and site URLs from them. initPrefs must run before the color, style and
 * theme getters, because those only return fields that initPrefs fills from the stored app style.
 * Site methods turn a URL into a site code with the inherited getSiteFromUrl, then map the code to
 * a base URL, a display name or a per-site key. The URL overloads share the url field, so each
 * call can change what the no-argument getBaseUrlFromSite returns later.
 */
package com.norvetro.geekhabr.classes;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.core.geekhabr.norvetro.geekhabrcore.classes.BaseGeekMebu;
import com.core.geekhabr.norvetro.geekhabrcore.classes.BasePreference;
import com.core.geekhabr.norvetro.geekhabrcore.database.DbHelper;
import com.core.geekhabr.norvetro.geekhabrcore.database.SessionHelper;
import com.core.geekhabr.norvetro.geekhabrcore.objects.LoginedUserData;
import com.norvetro.geekhabr.R;

public class PreferenceHelper extends BasePreference {

    private static PreferenceHelper INSTANCE = null;
    public String theme;

    /**
     * Holds a color resource id, like the other fields ending in Res, not a resolved color value.
     */
    private int cardColorRes;
    private int primaryColorRes;
    private int fabSelectColorRes;
    private int primaryColor;
    private int accentColor;
    private int codeBackground;
    private int codeColor;
    private int menuTitleColor;
    /**
     * Stored as a hex string, for example "#202020" for STYLE_BLACK, not as a resolved color int.
     */
    private String backgroundColor;
    private int titleColor;
    /**
     * A style resource id chosen by initPrefs, for example R.style.Theme_Toolbar_Black for
     * STYLE_BLACK.
     */
    private int appStyle;
    private boolean whiteTheme;
    /**
     * The last base URL set by a getBaseUrlFromSite overload. It is null until one of them assigns
     * it.
     */
    private String url;

    /**
     * These values match the integer that getStyle parses from the "app_style_key" string
     * preference, and initPrefs switches on them.
     */
    public static final int STYLE_WHITE_GRAY = 0;
    public static final int STYLE_WHITE = 1;
    public static final int STYLE_BLACK = 2;
    public static final int STYLE_GRAY = 3;
    public static final int STYLE_AMOLED = 4;

    public PreferenceHelper(Context context) {
        super(context);
    }

    public Context getContext(){
        return context;
    }

    public SharedPreferences getPrefs() {
        return prefs;
    }

    public int getStyle(){
        // A missing key gives STYLE_WHITE_GRAY. A stored value that is not a decimal integer makes
        // parseInt throw NumberFormatException.
        String style = getPrefs().getString("app_style_key", "0");
        return Integer.parseInt(style);
    }

    /**
     * With no connection it returns true. When connected, "cache_data_key" set to false gives
     * false. On Wi-Fi, "cache_wifi_data_key" decides. Off Wi-Fi, "cache_data_key" set to true
     * gives true. Both keys default to true, so a fresh install on a non-Wi-Fi connection gets
     * true.
     */
    public boolean isCacheData(){

        boolean result = false;

        if(!Connected.isConnected(context)){

            result = true;
        }else {

            if(Connected.isConnectedWifi(context) && getPrefs().getBoolean("cache_data_key", true) &&
                    getPrefs().getBoolean("cache_wifi_data_key", true)){

                result = true;
            }else if(Connected.isConnectedWifi(context) && getPrefs().getBoolean("cache_data_key", true) &&
                    !getPrefs().getBoolean("cache_wifi_data_key", true)){

                result = false;
            }else if(getPrefs().getBoolean("cache_data_key", true)){
                result = true;
            }
        }

        return result;
    }

    public int getPrimaryColor(){
        return primaryColor;
    }

    public int getAccentColor(){
        return accentColor;
    }

    public int getFabSelectColorRes(){
        return fabSelectColorRes;
    }

    public int getPrimaryColorRes() {
        return primaryColorRes;
    }

    public int getCardColorRes() {
        return cardColorRes;
    }

    public int getCodeColor(){
        return codeColor;
    }

    public int getCodeBackground(){
        return codeBackground;
    }

    public int getMenuTitleColor() {
        return menuTitleColor;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public int getTitleColor() {
        return titleColor;
    }

    public int getAppStyle(){
        return appStyle;
    }

    public boolean isWhiteTheme(){
        return whiteTheme;
    }


    /**
     * A style outside 0 to 4 matches no case, so every field keeps its old value, which is zero or
     * null on a new instance. Colors are resolved once here, so a change of style takes effect
     * only after initPrefs is called again.
     */
    public void initPrefs(){

        switch (getStyle()) {
            // The two light styles share the code, card and title colors. They differ only in the
            // primary and accent colors and the toolbar style, and both set whiteTheme to true.
            case STYLE_WHITE_GRAY: {
                primaryColor = context.getResources().getColor(R.color.primary_gray);
                accentColor = context.getResources().getColor(R.color.accent_gray);

                fabSelectColorRes = R.color.fab_select;
                primaryColorRes = R.color.primary_gray;
                codeBackground = context.getResources().getColor(R.color.background);
                codeColor = context.getResources().getColor(R.color.title);
                cardColorRes = R.color.background_card;
                menuTitleColor = context.getResources().getColor(R.color.title);
                backgroundColor = "#ffffff";
                titleColor = context.getResources().getColor(R.color.title);

                appStyle = R.style.Theme_Toolbar_Gray;

                whiteTheme = true;
                break;
            }
            case STYLE_WHITE: {
                primaryColor = context.getResources().getColor(R.color.primary);
                accentColor = context.getResources().getColor(R.color.accent);

                fabSelectColorRes = R.color.fab_select;
                primaryColorRes = R.color.primary;
                codeBackground = context.getResources().getColor(R.color.background);
                codeColor = context.getResources().getColor(R.color.title);
                cardColorRes = R.color.background_card;
                menuTitleColor = context.getResources().getColor(R.color.title);
                backgroundColor = "#ffffff";
                titleColor = context.getResources().getColor(R.color.title);
                appStyle = R.style.Theme_Toolbar;
                whiteTheme = true;
                break;
            }
            // The dark styles take every color from their own resource set and set whiteTheme to
            // false.
            case STYLE_BLACK: {
                primaryColor = context.getResources().getColor(R.color.primary_black);
                accentColor = context.getResources().getColor(R.color.accent_black);

                fabSelectColorRes = R.color.fab_select_black;
                primaryColorRes = R.color.primary_black;
                cardColorRes = R.color.background_card_black;
                codeColor = context.getResources().getColor(R.color.title_black);
                codeBackground = context.getResources().getColor(R.color.background_black);
                menuTitleColor = context.getResources().getColor(R.color.title_black);
                backgroundColor = "#202020";
                titleColor = context.getResources().getColor(R.color.title_black);
                appStyle = R.style.Theme_Toolbar_Black;
                whiteTheme = false;
                break;
            }
            case STYLE_GRAY: {
                primaryColor = context.getResources().getColor(R.color.primary_custom);
                accentColor = context.getResources().getColor(R.color.accent_custom);

                fabSelectColorRes = R.color.fab_select_custom;
                primaryColorRes = R.color.primary_custom;
                cardColorRes = R.color.background_card_custom;
                codeColor = context.getResources().getColor(R.color.title_custom);
                codeBackground = context.getResources().getColor(R.color.background_custom);
                menuTitleColor = context.getResources().getColor(R.color.title_custom);
                backgroundColor = "#1b2429";
                titleColor = context.getResources().getColor(R.color.title_custom);
                appStyle = R.style.Theme_Toolbar_Custom;
                whiteTheme = false;
                break;
            }
            case STYLE_AMOLED: {
                primaryColor = context.getResources().getColor(R.color.primary_amoled);
                accentColor = context.getResources().getColor(R.color.accent_amoled);

                fabSelectColorRes = R.color.fab_select_amoled;
                primaryColorRes = R.color.primary_amoled;
                cardColorRes = R.color.background_card_amoled;
                codeColor = context.getResources().getColor(R.color.title_amoled);
                codeBackground = context.getResources().getColor(R.color.background_amoled);
                menuTitleColor = context.getResources().getColor(R.color.title_amoled);
                backgroundColor = "#000000";
                titleColor = context.getResources().getColor(R.color.title_amoled);
                appStyle = R.style.Theme_Toolbar_Amoled;
                whiteTheme = false;
                break;
            }
        }
    }

    public int getFeedStyle(){

        // Parsed the same way as getStyle, with 0 as the default.
        String style = getPrefs().getString("feed_style_key", "0");

        return Integer.parseInt(style);
    }

    public boolean getImagePostLoad(){
        return getPrefs().getBoolean("image_show_post_key", true);
    }

    public boolean getImageCommentLoad(){
        return getPrefs().getBoolean("image_show_comment_key", true);
    }

    public int getTextSizePost(){
        // Text sizes are stored as strings. The defaults are 16 for post text, 20 for post titles,
        // 14 for the feed and 16 for comments.
        String size = getPrefs().getString("post_text_sice", "16");
        return Integer.parseInt(size);
    }

    public int getTextSizePostTitle(){
        String size = getPrefs().getString("post_title_text_sice", "20");
        return Integer.parseInt(size);
    }

    public int getTextSizeFeed(){
        String size = getPrefs().getString("feed_text_sice", "14");
        return Integer.parseInt(size);
    }

    public int getTextSizeComment(){
        String size = getPrefs().getString("comment_text_sice", "16");
        return Integer.parseInt(size);
    }

    /**
     * Returns "" when no session is stored for baseUrl, otherwise the stored user name. Each call
     * creates a new DbHelper and SessionHelper.
     */
    public String getBaseUserNameFromSite(String baseUrl){

        SessionHelper helper = new SessionHelper(new DbHelper(context).getDataBase());
        LoginedUserData data = helper.getUserData(baseUrl);

        if(data == null){
            return "";
        }else {
            return data.user_name;
        }
    }

    /**
     * Resolving the base URL also overwrites url. The match is an exact string comparison of the
     * stored user_url with userUrl, and the result is false when no session exists.
     */
    public boolean isMyProfile(String userUrl){

        SessionHelper helper = new SessionHelper(new DbHelper(context).getDataBase());
        LoginedUserData data = helper.getUserData(getBaseUrlFromSite(userUrl));

        return data != null && data.user_url.equals(userUrl);
    }

    /**
     * Has no empty-input fallback, unlike getBaseUrlFromSite(String). An unrecognized site code
     * returns whatever url already held.
     */
    public String getBaseHttpsUrlFromSite(String s){

        int site = getSiteFromUrl(s);

        return getBaseUrlFromSite(site);
    }

    /**
     * Returns the value left by the last call to the String or int overload, or null if neither
     * has run yet.
     */
    public String getBaseUrlFromSite(){
        return url;
    }

    /**
     * When s is empty, the code from getSiteFromUrl is discarded, url is reset to "", and the code
     * is read from the "_habra_site" int preference, default 0. If that code is neither known
     * site, the result is "".
     */
    public String getBaseUrlFromSite(String s){

        int site = getSiteFromUrl(s);

        if(TextUtils.isEmpty(s)){
            url = "";
            site = getPrefs().getInt("_habra_site", 0);
        }

        // Logs the site code actually used, after the empty-input fallback.
        Utils.setLog("site : " + site);

        return getBaseUrlFromSite(site);
    }

    /**
     * Only the HABRAHABR and GEEKTIME codes assign url. Any other code returns url unchanged, so
     * the result depends on earlier calls.
     */
    public String getBaseUrlFromSite(int site){

        if(site == BaseGeekMebu.HABRAHABR){

            url = "https://habrahabr.ru";
        }else if(site == BaseGeekMebu.GEEKTIME){

            url = "https://geektimes.ru";
        }

        return url;
    }

    /**
     * Returns "" for any site code other than the two known ones. getSiteName uses the same
     * mapping.
     */
    public String getBaseNameFromSite(String s){

        int site = getSiteFromUrl(s);

        String name = "";

        if(site == BaseGeekMebu.HABRAHABR){

            name = getHabrName();
        }else if(site == BaseGeekMebu.GEEKTIME){

            name = getGeekName();
        }
        return name;
    }

    /**
     * Matches substrings in a fixed order, so the first check that matches wins. Unlike
     * getSiteName, it skips getSiteFromUrl and also recognizes "megamozg".
     */
    public String getSiteNameFromUrl(String s){

        String name = "";

        if(s.contains("habrahabr")){
            name = getHabrName();
        }else if(s.contains("geektimes")){
            name = getGeekName();
        }else if(s.contains("megamozg")){
            name = getMegaName();
        }
        return name;
    }

    private String getHabrName(){
        return "Хабрахабр";
    }
    private String getGeekName(){
        return "GeekTimes";
    }
    private String getMegaName(){
        return "Мегамозг";
    }

    public String getSiteName(String s){

        int site = getSiteFromUrl(s);

        String name = "";

        if(site == BaseGeekMebu.HABRAHABR){

            name = getHabrName();
        }else if(site == BaseGeekMebu.GEEKTIME){

            name = getGeekName();
        }
        return name;
    }

    /**
     * The key is the site code followed by "_user_status", so code 1 gives "1_user_status". An
     * unset key returns "".
     */
    public String getUserStatus(String baseUrl){
        int site = getSiteFromUrl(baseUrl);
        return getString(site + "_user_status");
    }

    public void setUserStatus(String baseUrl, String status){
        int site = getSiteFromUrl(baseUrl);
        setString(site + "_user_status", status);
    }

    /**
     * commit writes synchronously on the calling thread, and its success flag is ignored. The same
     * holds for setBoolean and setInt.
     */
    public void setString(String name, String data){
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putString(name, data);
        editor.commit();
    }

    public void setBoolean(String name, boolean data){
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putBoolean(name, data);
        editor.commit();
    }

    public void setInt(String name, int data){
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putInt(name, data);
        editor.commit();
    }

    /**
     * Missing keys read as 0 here, false in getBoolean and "" in getString.
     */
    public int getInt(String name){
        return getPrefs().getInt(name, 0);
    }

    /**
     * Performs the same lookup as getInt, so a missing key gives site code 0.
     */
    public int getBaseSite(String name){
        return getPrefs().getInt(name, 0);
    }

    public boolean getBoolean(String name){
        return getPrefs().getBoolean(name, false);
    }

    public String getString(String name){
        return getPrefs().getString(name, "");
    }

    public boolean isLoginned(String baseUrl){

        // Opens the database through a new DbHelper on every call and leaves the login decision to
        // SessionHelper.
        SessionHelper helper = new SessionHelper(new DbHelper(context).getDataBase());
        return helper.isLogined(baseUrl);
    }
}
