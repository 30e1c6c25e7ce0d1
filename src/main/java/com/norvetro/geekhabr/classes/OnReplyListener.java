/*
 * Callback interface with a single method, onReply, which receives a string id.
 */
package com.norvetro.geekhabr.classes;

public interface OnReplyListener {
	public void onReply(String id);
}
