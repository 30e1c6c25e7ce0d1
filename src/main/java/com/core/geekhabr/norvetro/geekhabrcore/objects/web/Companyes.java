/*
 * Wraps a public list of Company objects in a BaseObject; the field starts null.
 */
package com.core.geekhabr.norvetro.geekhabrcore.objects.web;

import com.core.geekhabr.norvetro.geekhabrcore.objects.BaseObject;
import com.core.geekhabr.norvetro.geekhabrcore.objects.Company;

import java.util.List;

public class Companyes extends BaseObject {

    public List<Company> list;

}
