/*
 * Serializable record pairing one Order with a list of User entries and three string fields.
 */
package com.norvetro.geekhabr.objects;

import java.util.ArrayList;

public class CompanyOrder extends BaseObject {
    public String content;

    public Order item;
    public ArrayList<User> users;
    public String responsed;
    public String tags;

}
