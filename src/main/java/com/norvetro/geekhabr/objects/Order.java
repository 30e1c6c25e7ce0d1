/*
 * Order record that can travel both through Java serialization and through Android Parcels.
 * writeToParcel and the Parcel constructor must handle the seven strings in exactly the same
 * order. That order puts views last, unlike the field declarations, and changing one side without
 * the other shifts every value into the wrong field.
 */
package com.norvetro.geekhabr.objects;

import android.os.Parcel;
import android.os.Parcelable;

public class Order extends BaseParcelableObject {
    public String replies;
    public String company;
    public String data;
    public String views;
    public String title;
    public String label;
    public String url;


    public Order() {
    }

    public Order(Parcel source) {
        this.replies = source.readString();
        this.company = source.readString();
        this.data = source.readString();
        this.title = source.readString();
        this.label = source.readString();
        this.url = source.readString();
        this.views = source.readString();
    }


    /**
     * Android rebuilds Orders from a Parcel through this static field, which delegates to the
     * Parcel constructor.
     */
    public static final Creator<Order> CREATOR = new Creator<Order>() {
        @Override
        public Order createFromParcel(Parcel source) {
            return new Order(source);
        }

        @Override
        public Order[] newArray(int size) {
            return new Order[size];
        }
    };


    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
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
}
