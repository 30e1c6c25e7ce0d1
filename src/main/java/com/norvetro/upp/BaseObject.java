/*
 * Empty Serializable base that PageItem extends; it is distinct from the geekhabr base class.
 */
package com.norvetro.upp;

import java.io.Serializable;

public class BaseObject implements Serializable{
}
