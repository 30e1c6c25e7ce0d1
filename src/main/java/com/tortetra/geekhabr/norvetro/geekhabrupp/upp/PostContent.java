/*
 * One parsed block: an Item type tag and its text, HTML or URL.
 */
package com.tortetra.geekhabr.norvetro.geekhabrupp.upp;

public class PostContent {
    public String type;
    public String value;
}
