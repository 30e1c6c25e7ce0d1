/*
 * Wraps a public list of User objects in a BaseObject; the field starts null.
 */
package com.core.geekhabr.norvetro.geekhabrcore.objects.web;

import com.core.geekhabr.norvetro.geekhabrcore.objects.BaseObject;
import com.core.geekhabr.norvetro.geekhabrcore.objects.User;

import java.util.List;

public class Users extends BaseObject {
    public List<User> list;
}
