/*
 * Fetches a post-editing form and shows it in a WebView. onActivityCreated starts Task, which
 * parses the page at url with FormParser. On success, the HTML of the first result's form is
 * wrapped in a page that pulls stylesheets and scripts from a CDN, and loaded with a base URL
 * taken from preferences. The refresh indicator turns on when fetching starts. It turns off in
 * onPageFinished, or directly when the fetch returns null.
 */
package com.norvetro.geekhabr.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.core.geekhabr.norvetro.geekhabrcore.objects.BaseObject;
import com.core.geekhabr.norvetro.geekhabrcore.objects.PostForm;
import com.core.geekhabr.norvetro.geekhabrcore.parser.FormParser;
import com.norvetro.geekhabr.R;
import com.norvetro.geekhabr.classes.tasks.BaseTask;

import java.util.ArrayList;

public class EditPostFragment extends BaseFragment {

    private WebView itemWebView;

    /**
     * Only "_url" is passed; BaseFragment.onCreate derives base_url from it.
     */
    public static EditPostFragment newInstance(String url) {
        EditPostFragment fragment = new EditPostFragment();
        Bundle args = new Bundle();
        args.putString("_url", url);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.edit_post_fragment, container, false);

        itemWebView = (WebView) view.findViewById(R.id.item_web_view);

        // Must run before the task starts, because its onPreExecute calls setProgress, which uses
        // srl.
        initSrl(view);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Started here, after onCreateView, so itemWebView and srl exist by the time the task
        // posts its result.
        getPostForm();
    }

    private void getPostForm() {
        new Task(activity, url).execute();
    }

    /**
     * form is raw HTML markup that is inserted into the page body without changes.
     */
    private void initView(String form) {
        itemWebView.getSettings().setSupportZoom(true);
        itemWebView.getSettings().setBuiltInZoomControls(true);
        itemWebView.getSettings().setDisplayZoomControls(false);
        // JavaScript and DOM storage are on because the wrapped page loads the form's scripts in
        // its head.
        itemWebView.getSettings().setJavaScriptEnabled(true);
        itemWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
        itemWebView.getSettings().setAppCacheEnabled(true);
        itemWebView.getSettings().setDomStorageEnabled(true);
        // Image loading and the default font size follow user preferences, unlike the fixed
        // settings around them.
        itemWebView.getSettings().setLoadsImagesAutomatically(prefs.getImagePostLoad());
        itemWebView.getSettings().setDefaultFontSize(prefs.getTextSizePost());
        itemWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        itemWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        itemWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        // These callbacks keep the indicator on until the page and its CDN resources have finished
        // loading.
        itemWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                setProgress(true);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                setProgress(false);
            }
        });

        // The base URL from preferences resolves relative links inside the form. The history URL
        // is null.
        itemWebView.loadDataWithBaseURL(prefs.getBaseUrlFromSite(base_url), "<html lang=\"ru-RU\">" +
                "<head>" +
                "<link href=\"https://habracdn.net/habr/styles/1451404110/libs/chosen.css\" rel=\"stylesheet\" media=\"all\">" +
                "<link href=\"https://habracdn.net/habr/styles/1451404110/forms.css\" rel=\"stylesheet\" media=\"all\">" +
                "<link href=\"https://habracdn.net/habr/styles/1451404110/highlightjs.github.css\" rel=\"stylesheet\" media=\"all\">" +
                "<link href=\"https://habracdn.net/habr/styles/1451404110/_parts/posts.css\" rel=\"stylesheet\" media=\"all\">" +
                "<link href=\"https://habracdn.net/habr/styles/1451404110/_parts/add_post_type_selector.css\" rel=\"stylesheet\" media=\"all\">" +
                "<link href=\"https://habracdn.net/habr/styles/1451404110/topic/topic_form.css\" rel=\"stylesheet\" media=\"all\">" +
                "<link href=\"https://habracdn.net/habr/styles/1451404110/_build/global_main.css\" rel=\"stylesheet\" media=\"all\">" +
                "<script type=\"text/javascript\" src=\"https://habracdn.net/habr/javascripts/1451404110/assets/global_main.js\"></script>" +
                "<script type=\"text/javascript\" src=\"https://habracdn.net/habr/javascripts/1451404110/libs/jquery.form.js\"></script>" +
                "<script type=\"text/javascript\" src=\"https://habracdn.net/habr/javascripts/1451404110/libs/jquery.cookie.js\"></script>" +
                "<script type=\"text/javascript\" src=\"https://habracdn.net/habr/javascripts/1451404110/libs/wysiwyg.js\"></script>" +
                "<script type=\"text/javascript\" src=\"https://habracdn.net/habr/javascripts/1451404110/libs/highlight.8.8.0.pack.js\"></script>" +
                "<script type=\"text/javascript\" src=\"https://habracdn.net/habr/javascripts/1451404110/libs/jstorage.js\"></script>" +
                "<script type=\"text/javascript\" src=\"https://habracdn.net/habr/javascripts/1451404110/libs/chosen.jquery.js\"></script>" +
                "<script type=\"text/javascript\" src=\"https://habracdn.net/habr/javascripts/1451404110/_parts/_add_post_type_selector.js\"></script>" +
                "<script type=\"text/javascript\" src=\"https://habracdn.net/habr/javascripts/1451404110/topic/topic_form.js\"></script>" +
                "</head>" +
                "<body><div class=\"inner\">" +
                "<div class=\"topic_add\">" +
                form +
                "</div></div>" +
                "</body></html>", "text/html", "UTF-8", null);
    }

    /**
     * Non-static inner task, so its callbacks can reach this fragment's setProgress and initView.
     */
    public class Task extends BaseTask {

        public Task(Context context, String url) {
            super(context, new FormParser(context, url), url);
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            setProgress(true);
        }

        @Override
        protected void onPostExecute(ArrayList<? extends BaseObject> result) {
            super.onPostExecute(result);

            if (result != null) {
                // Only the first element is used and cast to PostForm. On success the indicator
                // stays on until onPageFinished turns it off.
                initView(((PostForm) result.get(0)).form);
            } else {
                // With no result no page loads, so onPageFinished never fires and the indicator is
                // stopped here.
                setProgress(false);
            }
        }
    }
}
