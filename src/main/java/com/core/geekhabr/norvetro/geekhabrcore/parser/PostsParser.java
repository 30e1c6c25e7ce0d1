/*
 * Lists posts for BaseParser by calling getPostList on a new PageParser. Unlike the comment and
 * user parsers, it does not pass baseUrl.
 */
package com.core.geekhabr.norvetro.geekhabrcore.parser;

import android.content.Context;

import com.core.geekhabr.norvetro.geekhabrcore.objects.BaseObject;

import java.util.ArrayList;

import org.jsoup.nodes.Document;

public class PostsParser extends BaseParser {
	
	public PostsParser(Context context, String url) {
		super(context, url);
	}

	@Override
	public ArrayList<? extends BaseObject> getCurrentList(Document doc)
			throws Throwable  {
		return new PageParser(context).getPostList(doc);
	}

}
