/*
 * Abstract base for models that are both Serializable and Android Parcelable.
 */
package com.core.geekhabr.norvetro.geekhabrcore.objects;

import android.os.Parcelable;

public abstract class BaseParcelableObject extends BaseObject implements Parcelable {
}
