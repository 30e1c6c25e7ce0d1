/*
 * Sends a plus or minus vote on a comment, karma or post as a form POST to the vote endpoint, and
 * reports the returned score to a listener.
 */
package com.norvetro.geekhabr.classes;

import android.content.Context;

import com.norvetro.geekhabr.classes.tasks.BasePostTask;

import org.json.JSONObject;

public class VoteHelper {

	public static final String POST_COMMENT = "3";
	public static final String POST_KARMA = "1";
	public static final String POST = "2";

	public static final String PLUS = "1";
	public static final String MINUS = "-1";

	public static void vote(final Context context, final String vote, final String postId, final String targetId, final String targetType, final OnVoteResultListener listener) {
		new BasePostTask(context) {

			@Override
			protected JSONObject doInBackground(String... params) {
				data.put("tt", targetType);
				data.put("ti", targetId);
				// The post id is optional and only sent when not null.
				if (postId != null) data.put("pti", postId);
				data.put("ti", targetId);
				data.put("v", vote);
				return super.doInBackground(params);
			}

			@Override
			protected void onPostExecute(JSONObject result) {
				super.onPostExecute(result);
				// A failed request gives a null result, so the listener is called only when the
				// response holds a non-null score.
				if (result != null && !result.isNull("score"))
					listener.onResult(result.optString("score"));
			}
		}.execute("/json/vote/");
	}

	public interface OnVoteResultListener {
		void onResult(String score);
	}
}
