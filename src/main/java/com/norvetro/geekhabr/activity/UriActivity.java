/*
 * Entry point for links. It takes the URI from the launching Intent, rewrites it to the https
 * desktop form, records the site in prefs, and hands the link to the matching screen by path
 * segment. Links it cannot place go to a chooser for other apps. It then finishes, so it does not
 * stay on the back stack after a dispatch.
 */
package com.norvetro.geekhabr.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.norvetro.geekhabr.R;

public class UriActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame_toolbar);
        initToolbar(R.id.toolbar);
        Uri data = getIntent().getData();
        if (data != null) {
            String url = data.toString();
            try {
                // The raw link is stored before the rewrite, so url keeps the original form.
                this.url = url;
                setLog("url: " + url);
                //Исправляем ссылку
                if(url.contains("http://")) url = url.replace("http", "https");
                if(url.contains("habr.ru/p/")) url = url.replace("habr.ru", "habrahabr.ru");
                if(url.contains("/p/")) url = url.replace("/p/", "/post/");
                if(url.contains("://m.")) url = url.replace("://m.", "://");

                String siteName = prefs.getSiteNameFromUrl(url);
                // Saved before any screen is started.
                prefs.setInt("_habra_site", prefs.getSiteFromUrl(url));

                //Парсим ссылку
                if(url.contains("/post/")) PostActivity.newInstance(this, url, "",
                        "Пост", siteName);
                else if (url.contains("/hub/") ) HubShowActivity.newInstance(this, url,
                        siteName, "Хаб");
                else if (url.contains("/company/")) {
                    if(url.contains("/blog/")) PostActivity.newInstance(this, url, "",
                            "Пост", siteName);
                    else CompanyShowActivity.newInstance(this, url,
                            "Компания", siteName);
                }
                else if (url.contains("/users/")) UserShowActivity.newInstance(this,
                        url, siteName, "Пользователи");
                else if (url.contains("/search/")) TagsActivity.newInstance(this,
                        url, siteName, "Тег", true);
                //Если не удалось, открываем другим приложением
                else startOtherApp(url);
                // Reached after every branch, including the chooser one.
                finish();
            } catch (NullPointerException e) {
                // A NullPointerException skips finish, so this activity stays open behind the
                // chooser.
                startOtherApp(url);
            }
        }
    }

    private void startOtherApp(String url){
        try {
            // Lets the user pick the app. If starting it throws ActivityNotFoundException, a long
            // toast is shown instead.
            startActivity(Intent.createChooser(new Intent(Intent.ACTION_VIEW,
                            Uri.parse(url)),
                    "Выберите приложение"));
        }
        catch (ActivityNotFoundException e) {
            Toast.makeText(this, "У вас нет подходящих приложений", Toast.LENGTH_LONG).show();
        }
    }
}
