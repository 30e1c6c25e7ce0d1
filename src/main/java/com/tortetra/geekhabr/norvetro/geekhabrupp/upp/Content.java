/*
 * Plain mutable holder for two public string fields, type and value.
 */
package com.tortetra.geekhabr.norvetro.geekhabrupp.upp;

public class Content {

    @SuppressWarnings("UnusedDeclaration")
    public String type;
    public String value;

}
