/*
 * Loads one post, first from the local post table when caching applies, otherwise from the network
 * through BaseTask. Either way the first list item gets its contents rebuilt from full_page, and a
 * freshly fetched post is stored for later cache reads.
 */
package com.norvetro.geekhabr.classes.tasks;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.core.geekhabr.norvetro.geekhabrcore.database.DbHelper;
import com.core.geekhabr.norvetro.geekhabrcore.database.PostHelper;
import com.core.geekhabr.norvetro.geekhabrcore.objects.BaseObject;
import com.core.geekhabr.norvetro.geekhabrcore.objects.Post;
import com.core.geekhabr.norvetro.geekhabrcore.parser.ContentParser;
import com.core.geekhabr.norvetro.geekhabrcore.parser.PageParser;
import com.norvetro.geekhabr.App;
import com.norvetro.geekhabr.classes.PreferenceHelper;

import java.util.ArrayList;

public class PostTask extends BaseTask {

	private boolean update;
	private boolean refresh;
	private PreferenceHelper prefs;
	/**
	 * Kept here because the url field of BaseTask is private.
	 */
	private String url;

	public PostTask(Context context, String url, boolean refresh, boolean update) {
		super(context, new ContentParser(context, url), url);
		this.context = context;
		this.update = update;
		this.refresh = refresh;
		prefs = App.getInstance().getPrefs();
		this.url = url;
	}

	@Override
	protected ArrayList<? extends BaseObject> doInBackground(Void... paramss) {
		ArrayList<Post> list = new ArrayList<>();
		try {
			// The cache is read when not refreshing and caching is on, or whenever update is set.
			if ((!refresh && prefs.isCacheData()) || update) {
				DbHelper dbHelper = new DbHelper(context);
				SQLiteDatabase db = dbHelper.getDataBase();
				PostHelper helper = new PostHelper(db);
				list = helper.getPost(url);
				// An empty or null cache result falls through to the network load.
				if (list != null && list.size() != 0) {
					Post post = list.get(0);
					post.contents = new PageParser().getPostContentList(post.full_page);
					list.set(0, post);
					return list;
				}
			}
			// The first item returned by ContentParser is taken as the post.
			list = (ArrayList<Post>) super.doInBackground(paramss);
			if (list != null) {
				Post post = list.get(0);
				post.url = url;
				post.page_url = baseUrl;
				post.contents = new PageParser().getPostContentList(post.full_page);
				list.set(0, post);
				DbHelper dbHelper = new DbHelper(context);
				SQLiteDatabase db = dbHelper.getDataBase();
				PostHelper helper = new PostHelper(db);
				helper.insertPost(post);
			}
		} catch (Throwable e) {
			Log.e("hab", "", e);
		}
		return list;
	}
}
