/*
 * Plain data object holding two purchase flags and a list of in-app products.
 */
package com.norvetro.geekhabr.billing;

import com.core.geekhabr.norvetro.geekhabrcore.objects.BaseObject;

import java.util.List;

public class Billing extends BaseObject {

    public boolean freedom;
    public boolean lacky;
    public List<InAppProduct> list;
}
