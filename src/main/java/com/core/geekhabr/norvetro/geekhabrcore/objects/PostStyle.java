/*
 * Empty BaseObject subclass that adds no fields or methods itself.
 */
package com.core.geekhabr.norvetro.geekhabrcore.objects;

public class PostStyle extends BaseObject {

}
