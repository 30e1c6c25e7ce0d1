/*
 * Empty abstract base that makes every subclass Java-serializable.
 */
package com.norvetro.geekhabr.objects;

import java.io.Serializable;

public abstract class BaseObject implements Serializable{
}
