/*
 * Pairs one Order item with a list of User objects and three free string fields.
 */
package com.core.geekhabr.norvetro.geekhabrcore.objects;

import java.util.ArrayList;

public class CompanyOrder extends BaseObject {
    public ArrayList<User> users;
    public Order item;
    public String responsed;
    public String content;
    public String tags;
}
