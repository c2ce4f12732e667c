/*
 * Parcelable entry holding an id and the name, pdf and units strings. Two entries are equal when
 * their id and name match.
 */
package com.telderel.nestle.nhs.models;

import android.os.Parcel;
import android.os.Parcelable;

public class ProductList implements Parcelable {

    public long id;
    public String name;
    public String pdf;
    public String units;

    public ProductList(long id, String name, String pdf, String units) {
        this.id = id;
        this.name = name;
        this.pdf = pdf;
        this.units = units;
    }

    @Override
    public boolean equals(Object o) {
        if (o != null && (o instanceof ProductList)) {
            ProductList obj = (ProductList)o;

            // Only id and name count, so entries that differ in pdf or units are still equal; name
            // must be non-null on this object.
            return (id == obj.id) && (name.equals(obj.name));
        } else {
            return false;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order, a long followed by three strings, must match the Parcel constructor exactly.
        dest.writeLong(this.id);
        dest.writeString(this.name);
        dest.writeString(this.pdf);
        dest.writeString(this.units);
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public ProductList createFromParcel(Parcel source) {
            return new ProductList(source);
        }

        @Override
        public ProductList[] newArray(int size) {
            return new ProductList[size];
        }
    };

    /**
     * Mirrors writeToParcel by reading id, name, pdf and units; strings written as null are read
     * back as null.
     */
    public ProductList(Parcel in) {
        this.id = in.readLong();
        this.name = in.readString();
        this.pdf = in.readString();
        this.units = in.readString();
    }
}
