/*
 * Callback that receives text the user chose to quote from a page.
 */
package com.tortetra.geekhabr.norvetro.geekhabrupp.upp;

public interface OnReplyListener {

    void onReply(String value);

}
