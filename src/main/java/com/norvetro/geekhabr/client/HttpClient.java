package com.norvetro.geekhabr.client;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

public class HttpClient {

    /*
        One shared loopj client for the login; callbacks come back on the looper of the calling thread
     */

    public static AsyncHttpClient client = new AsyncHttpClient();

    public static void initLoginHeaders() {
        client.removeAllHeaders();
        client.addHeader("X-Requested-With", "XMLHttpRequest");
    }

    public static void options(Context context, String url, RequestParams params, ResponseHandlerInterface responseHandler) {
        client.options(context, url, params, responseHandler);
    }

    public static void get(String url, RequestParams params, ResponseHandlerInterface responseHandler) {
        client.get(url, params, responseHandler);
    }
}
