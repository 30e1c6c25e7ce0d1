/*
 * Wraps a public list of Post objects in a BaseObject; the field starts null.
 */
package com.core.geekhabr.norvetro.geekhabrcore.objects.web;

import com.core.geekhabr.norvetro.geekhabrcore.objects.BaseObject;
import com.core.geekhabr.norvetro.geekhabrcore.objects.Post;

import java.util.List;

public class Posts extends BaseObject {
    public List<Post> list;
}
