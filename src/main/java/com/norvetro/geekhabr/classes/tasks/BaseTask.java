/*
 * Fetches a page with GET using stored session cookies, reads the next-page link and the tracker
 * badge from it, and hands the document to a parser for the list of items. After the task
 * finishes, the badge text is passed to TrackerHelper for the site the parser belongs to.
 */
package com.norvetro.geekhabr.classes.tasks;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.core.geekhabr.norvetro.geekhabrcore.database.DbHelper;
import com.core.geekhabr.norvetro.geekhabrcore.database.SessionHelper;
import com.core.geekhabr.norvetro.geekhabrcore.objects.BaseObject;
import com.core.geekhabr.norvetro.geekhabrcore.parser.BaseParser;
import com.norvetro.geekhabr.classes.TrackerHelper;
import com.norvetro.geekhabr.classes.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

import org.jsoup.HttpStatusException;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class BaseTask extends AsyncTask<Void, Void, ArrayList<? extends BaseObject>> {

	public String baseUrl;
	public BaseParser parser;
	public Context context;
	public String nextUrl;
	public boolean isLoadPage;
	/**
	 * Stays true unless the page was fetched without error.
	 */
	public boolean isCache = true;
	private String trackerCount;
	private String url;
	private Map<String, String> cookies;
	private SessionHelper helper;


	/**
	 * Cookies are read once here and the database closed, so doInBackground reuses them without
	 * opening it again.
	 */
	public BaseTask(Context context, BaseParser parser, String url) {
		this.parser = parser;
		this.context = context;
		this.url = url;
		this.baseUrl = parser.baseUrl;

		DbHelper dbHelper = new DbHelper(context);
		SQLiteDatabase db = dbHelper.getDataBase();
		helper = new SessionHelper(db);
		cookies = helper.getSesion(parser.baseUrl);
		helper.db.close();
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		Log.e("tr", "BaseTask pre: " + this);
	}

	@Override
	protected ArrayList<? extends BaseObject> doInBackground(Void... paramss) {
		ArrayList<? extends BaseObject> res = null;
		try {
			Utils.setLog("url: " + url);
			Utils.setLog("base url: " + baseUrl);

			Document resp = Jsoup.connect(url)
					.cookies(cookies)
					.userAgent("Mozilla/5.0 (Windows NT 6.1; Win64; x64; rv:25.0) Gecko/20100101 Firefox/25.0")
					.referrer(baseUrl)
					.timeout(12000)
					.followRedirects(true)
					.get();
			isCache = false;
			Element div_next = resp.select("div.page__footer").first();
			if (div_next != null) {
				Element arrows_pagination = div_next.select("ul.arrows-pagination").last();
				if (arrows_pagination != null) {
					// The last link in the last arrow pagination list is taken as the next page;
					// for an href "/page2/" nextUrl is baseUrl followed by "/page2/".
					Element li = arrows_pagination.select("li.arrows-pagination__item > a").last();
					if (li != null) {
						String href = li.attr("href");
						if (!TextUtils.isEmpty(href)) {
							nextUrl = baseUrl + href;
						}
					}
				}
			}
			// Set after any successful fetch, whether or not a next link was found.
			isLoadPage = true;
			Element span = resp.select("div.main-navbar")
					.select("div.main-navbar__section_right")
					.select("a.btn > span.badge").first();
			// A missing badge stores an empty string, so the tracker is cleared rather than left
			// unchanged.
			if (span != null) {
				trackerCount = span.text();
			} else {
				trackerCount = "";
			}
			res = parser.getList(resp, url);
		} catch (NullPointerException e) {
			Log.e("hab", "e: " + e.getMessage());
		} catch (HttpStatusException e) {
			Log.e("hab", "e: " + e.getMessage());
		} catch (IOException e) {
			Log.e("hab", "e: " + e.getMessage());
		}
		// Null if the request or parsing threw one of the caught exceptions.
		return res;
	}

	@Override
	protected void onPostExecute(ArrayList<? extends BaseObject> list) {
		super.onPostExecute(list);
		Log.e("tr", "BaseTask post: " + this);
		// trackerCount stays null when the request fails, so the tracker is only updated after a
		// page was fetched.
		if (trackerCount != null)
			TrackerHelper.getInstance(context).updateTracker(trackerCount,
					parser.prefs.getSiteFromUrl(parser.baseUrl));
	}
}
