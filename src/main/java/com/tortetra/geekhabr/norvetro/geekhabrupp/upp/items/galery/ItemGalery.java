/*
 * Holds one gallery entry, a full-size image URL and a preview URL. It implements Parcelable so
 * entries can be written to and rebuilt from an Android Parcel.
 */
package com.tortetra.geekhabr.norvetro.geekhabrupp.upp.items.galery;

import android.os.Parcel;
import android.os.Parcelable;

import com.tortetra.geekhabr.norvetro.geekhabrupp.upp.BaseObject;

public class ItemGalery extends BaseObject implements Parcelable {
    public String full;
    public String prev;

    public ItemGalery() {

    }

    public static final Creator<ItemGalery> CREATOR = new Creator<ItemGalery>() {
        @Override
        public ItemGalery createFromParcel(Parcel parcel) {
            return new ItemGalery(parcel);
        }

        @Override
        public ItemGalery[] newArray(int i) {
            return new ItemGalery[i];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads the strings in the order writeToParcel writes them, full then prev. Changing one order
     * without the other would swap the two fields.
     */
    public ItemGalery(Parcel parcel) {
        this.full = parcel.readString();
        this.prev = parcel.readString();
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.full);
        parcel.writeString(this.prev);
    }
}
