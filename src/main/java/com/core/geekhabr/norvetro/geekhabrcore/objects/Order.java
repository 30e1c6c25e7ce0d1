/*
 * Listing record that is both Serializable and an Android Parcelable. writeToParcel writes its
 * seven strings in a fixed order, and the Parcel constructor, reached through CREATOR, reads them
 * back in that same order, so the two lists must change together.
 */
package com.core.geekhabr.norvetro.geekhabrcore.objects;

import android.os.Parcel;
import android.os.Parcelable;

public class Order extends BaseParcelableObject {

    public String replies;
    public String company;
    public String data;
    public String title;
    public String label;
    public String url;
    public String views;

    public Order() {}

    /**
     * Reads the fields in exactly the order writeToParcel writes them; adding a field to only one
     * side would shift every later value.
     */
    public Order(Parcel in) {
        replies = in.readString();
        company = in.readString();
        data = in.readString();
        title = in.readString();
        label = in.readString();
        url = in.readString();
        views = in.readString();
    }

    /**
     * No file descriptors are written, so no special content flags are reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(replies);
        dest.writeString(company);
        dest.writeString(data);
        dest.writeString(title);
        dest.writeString(label);
        dest.writeString(url);
        dest.writeString(views);
    }


    /**
     * Android looks up this static field by name to rebuild Order instances and arrays from a
     * Parcel.
     */
    public static final Parcelable.Creator<Order> CREATOR = new Parcelable.Creator<Order>() {
        @Override
        public Order createFromParcel(Parcel source) {
            return new Order(source);
        }

        @Override
        public Order[] newArray(int size) {
            return new Order[size];
        }
    };
}
