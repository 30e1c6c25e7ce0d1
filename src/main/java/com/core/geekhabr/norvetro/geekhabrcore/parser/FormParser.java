package com.norvetro.geekhabr.classes.parser;

import android.content.Context;

import com.norvetro.geekhabr.classes.PageParser;
import com.norvetro.geekhabr.objects.BaseObject;

import java.util.ArrayList;

import org.jsoup.nodes.Document;

public class FormParser extends BaseParser {
	
	public FormParser(Context context, String baseUrl) {
		super(context, baseUrl);
	}

	@Override
	public ArrayList<? extends BaseObject> getCurrentList(Document doc)
			throws Throwable  {
		return new PageParser(context).getPostForm(doc);
	}

}
