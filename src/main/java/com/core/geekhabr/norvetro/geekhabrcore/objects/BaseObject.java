/*
 * Root type for the model objects, making every subclass Java-serializable through Serializable.
 */
package com.core.geekhabr.norvetro.geekhabrcore.objects;

import java.io.Serializable;

public abstract class BaseObject implements Serializable{
}
