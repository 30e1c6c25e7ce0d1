/*
 * Serializable titled entry with a value, a label and a list of DefinationLink title and url
 * pairs.
 */
package com.core.geekhabr.norvetro.geekhabrcore.objects;

import java.util.List;

public class Defination extends BaseObject {
    public String title;
    public String value;
    public String label;
    public List<DefinationLink> definationLinks;
}
