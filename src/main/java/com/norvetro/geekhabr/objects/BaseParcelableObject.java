/*
 * Abstract base adding Android Parcelable to the Serializable base, so subclasses support both.
 */
package com.norvetro.geekhabr.objects;

import android.os.Parcelable;

public abstract class BaseParcelableObject extends BaseObject implements Parcelable {
}
