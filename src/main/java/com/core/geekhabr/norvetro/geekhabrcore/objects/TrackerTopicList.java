/*
 * BaseObject subclass holding a public, mutable list of Tracker items.
 */
package com.core.geekhabr.norvetro.geekhabrcore.objects;

import java.util.List;

public class TrackerTopicList extends BaseObject {

    public List<Tracker> list;
}
