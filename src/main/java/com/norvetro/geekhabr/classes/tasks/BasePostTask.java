/*
 * Sends the form fields collected in data as a POST to the site's base URL plus a path, with the
 * stored session cookies, and parses the reply as JSON. Subclasses fill data before calling
 * super.doInBackground, and onPostExecute shows the first server error, if any, on the main
 * thread.
 */
package com.norvetro.geekhabr.classes.tasks;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.util.Log;

import com.core.geekhabr.norvetro.geekhabrcore.database.DbHelper;
import com.core.geekhabr.norvetro.geekhabrcore.database.SessionHelper;
import com.norvetro.geekhabr.App;
import com.norvetro.geekhabr.activity.BaseActivity;
import com.norvetro.geekhabr.classes.PreferenceHelper;
import com.norvetro.geekhabr.classes.Utils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.HttpStatusException;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class BasePostTask extends AsyncTask<String, Void, JSONObject> {

	public Map<String, String> data;
	public String base_url;
	public Context context;
	public PreferenceHelper prefs;

	/**
	 * The context must be a BaseActivity, since its url is read through a cast; any other context
	 * throws ClassCastException.
	 */
	public BasePostTask(Context context) {
		this.context = context;
		data = new HashMap<>();
		prefs = App.getInstance().getPrefs();
		base_url = prefs.getBaseUrlFromSite(((BaseActivity) context).url);
		Log.e("tr", "base_url: " + base_url);
	}

	@Override
	protected JSONObject doInBackground(String... params) {
		JSONObject res = null;
		try {
			// params[0] is a path, such as "/json/vote/", appended to base_url.
			String url = base_url + params[0];
			DbHelper dbHelper = new DbHelper(context);
			SQLiteDatabase db = dbHelper.getDataBase();
			SessionHelper helper = new SessionHelper(db);
			Map<String, String> cookies = helper.getSesion(
					prefs.getBaseUrlFromSite(base_url));

			// The content type is ignored so that a JSON body is still parsed into a Document;
			// requests time out after 60 seconds.
			Document resp = Jsoup.connect(url)
					.cookies(cookies)
					.referrer(base_url)
					.data(data)
					.userAgent("Mozilla/5.0 (Windows NT 6.1; Win64; x64; rv:25.0) Gecko/20100101 Firefox/25.0")
					.ignoreContentType(true)
					.timeout(60 * 1000)
					.post();
			if (resp != null) {
				// The body text of the page must be a JSON object, or a JSONException is caught
				// below.
				res = new JSONObject(resp.text());
			}
		} catch (NullPointerException e) {
			Log.e("hab", "e: " + e.getMessage());
		} catch (HttpStatusException e) {
			Log.e("hab", "e: " + e.getMessage());
		} catch (IOException e) {
			Log.e("hab", "e: " + e.getMessage());
		} catch (JSONException e) {
			Log.e("hab", "e: " + e.getMessage());
			e.printStackTrace();
		}
		// Null whenever any of the caught exceptions occurred.
		return res;
	}

	@Override
	protected void onPostExecute(JSONObject jsonObject) {
		super.onPostExecute(jsonObject);
		Log.e("tr", "fav: " + jsonObject);
		if (jsonObject != null) {
			try {
				// getJSONArray throws when the key is absent, which is swallowed; only the first
				// error is shown.
				JSONArray jsonArrayerrors = jsonObject.getJSONArray("system_errors");
				if (jsonArrayerrors != null && jsonArrayerrors.length() > 0) {
					Utils.showToastBar(context, jsonArrayerrors.get(0).toString());
				}
			} catch (JSONException e) {
			}
		}
	}

}
