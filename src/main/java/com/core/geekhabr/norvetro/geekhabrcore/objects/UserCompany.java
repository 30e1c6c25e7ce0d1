/*
 * Empty serializable type with no fields of its own.
 */
package com.core.geekhabr.norvetro.geekhabrcore.objects;

public class UserCompany extends BaseObject {
}
