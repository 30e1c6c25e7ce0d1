/*
 * Wraps a public list of Comment objects in a BaseObject; the field starts null.
 */
package com.core.geekhabr.norvetro.geekhabrcore.objects.web;

import com.core.geekhabr.norvetro.geekhabrcore.objects.BaseObject;
import com.core.geekhabr.norvetro.geekhabrcore.objects.Comment;

import java.util.List;

public class Comments extends BaseObject {

    public List<Comment> list;
}
