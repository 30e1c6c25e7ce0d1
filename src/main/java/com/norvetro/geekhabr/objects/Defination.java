/*
 * Serializable record of three strings plus a list of DefinationLink entries.
 */
package com.norvetro.geekhabr.objects;

import java.util.List;

public class Defination extends BaseObject{
    public String label;
    public String value;
    public String title;
    public List<DefinationLink> definationLinks;
}
