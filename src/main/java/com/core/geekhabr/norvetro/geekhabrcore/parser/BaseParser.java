/*
 * Abstract base for the page parsers. The constructor stores the context, the app's
 * PreferenceHelper and a base URL cut from the page URL. getList first passes the URL and document
 * to PageParser.setUserData, then asks the subclass's getCurrentList for the items, so every
 * subclass only supplies that last step.
 */
package com.core.geekhabr.norvetro.geekhabrcore.parser;

import android.content.Context;
import android.util.Log;

import com.norvetro.geekhabr.App;
import com.norvetro.geekhabr.classes.PreferenceHelper;
import com.core.geekhabr.norvetro.geekhabrcore.objects.BaseObject;

import java.util.ArrayList;

import org.jsoup.nodes.Document;

public abstract class BaseParser {
	public PreferenceHelper prefs;
	public Context context;
	public String baseUrl;
	
	public BaseParser(Context context, String url) {
		this.context = context;
		prefs = App.getInstance().getPrefs();
		// Keeps everything up to and including ".ru" and drops the slash after it. For a page on
		// host x.ru, the result ends in "x.ru".
		baseUrl = url.substring(0, url.indexOf(".ru/")+3);
	}
	
	public ArrayList<? extends BaseObject> getList(Document doc, String url) {
		ArrayList<? extends BaseObject> list = null;
    	
		try {
		    Log.e("tr", "3");
	        new PageParser(context).setUserData(url, doc);
	        Log.e("tr", "4");
	        list = getCurrentList(doc);
		} catch (Throwable e) {
			Log.e("hab", "error: " + e.getMessage());
		    App.getInstance().err.uncaughtException(null, e);
		    App.getInstance().err.CheckErrorAndSendMail(context, "", url);
		}

		return list;
	}
	
	public abstract ArrayList<? extends BaseObject> getCurrentList(Document doc) throws Throwable ;
}
