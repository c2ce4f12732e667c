/*
 * Parcelable pair of a flavour code and its flavour text, compared by both values.
 */
package com.telderel.nestle.nhs.models;

import android.os.Parcel;
import android.os.Parcelable;

public class ProductFlavour implements Parcelable {

    public String code;
    public String flavour;

    public ProductFlavour(String code, String flavour) {
        this.code = code;
        this.flavour = flavour;
    }

    @Override
    public boolean equals(Object o) {
        if (o != null && (o instanceof ProductFlavour)) {
            ProductFlavour obj = (ProductFlavour)o;

            // Both fields must match. code and flavour must be non-null on this object, while null
            // fields on the other object just make the result false.
            return (code.equals(obj.code)) && (flavour.equals(obj.flavour));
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
        // The Parcel constructor reads the same two strings in this order, so keep both sides in
        // step.
        dest.writeString(this.code);
        dest.writeString(this.flavour);
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public ProductFlavour createFromParcel(Parcel source) {
            return new ProductFlavour(source);
        }

        @Override
        public ProductFlavour[] newArray(int size) {
            return new ProductFlavour[size];
        }
    };

    public ProductFlavour(Parcel in) {
        this.code = in.readString();
        this.flavour = in.readString();
    }
}
