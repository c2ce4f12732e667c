/*
 * Parcelable product record with descriptive strings, density, protein per 100 and a list of
 * packagings. Equality uses only id and name.
 */
package com.telderel.nestle.nhs.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class Product implements Parcelable {

    public long id;
    public String name;
    public String type;
    public String pdf;
    public String photo;
    public double density;
    public double proteins_in_100;
    /**
     * Never null on a constructed object, because both constructors create an empty ArrayList.
     */
    public List<ProductPackaging> packagings;

    public Product(long id, String name, String type, String pdf, String photo, double density, double proteins_in_100) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.pdf = pdf;
        this.photo = photo;
        this.density = density;
        this.proteins_in_100 = proteins_in_100;
        packagings = new ArrayList<ProductPackaging>();
    }

    @Override
    public boolean equals(Object o) {
        if (o != null && (o instanceof Product)) {
            Product obj = (Product)o;

            // Objects are equal when id and name match, whatever the other fields hold; name must
            // be non-null on this object or this line throws.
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
        dest.writeLong(this.id);
        dest.writeString(this.name);
        dest.writeString(this.type);
        dest.writeString(this.pdf);
        dest.writeString(this.photo);
        dest.writeDouble(this.density);
        dest.writeDouble(this.proteins_in_100);
        // Packagings are written last as a typed list, so the reading constructor must read them
        // last using ProductPackaging.CREATOR.
        dest.writeTypedList(packagings);
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public Product createFromParcel(Parcel source) {
            return new Product(source);
        }

        @Override
        public Product[] newArray(int size) {
            return new Product[size];
        }
    };

    /**
     * Reads in the exact order writeToParcel writes: a long, four strings, two doubles, then the
     * packagings list.
     */
    public Product(Parcel in) {
        this.id = in.readLong();
        this.name = in.readString();
        this.type = in.readString();
        this.pdf = in.readString();
        this.photo = in.readString();
        this.density = in.readDouble();
        this.proteins_in_100 = in.readDouble();
        this.packagings = new ArrayList<ProductPackaging>();
        // readTypedList fills the fresh list in place.
        in.readTypedList(packagings, ProductPackaging.CREATOR);
    }
}
