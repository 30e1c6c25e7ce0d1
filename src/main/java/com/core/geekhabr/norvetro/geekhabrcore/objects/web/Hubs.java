/*
 * Wraps a public list of Hub objects in a BaseObject; the field starts null.
 */
package com.core.geekhabr.norvetro.geekhabrcore.objects.web;

import com.core.geekhabr.norvetro.geekhabrcore.objects.BaseObject;
import com.core.geekhabr.norvetro.geekhabrcore.objects.Hub;

import java.util.List;

public class Hubs extends BaseObject{
    public List<Hub> list;
}
