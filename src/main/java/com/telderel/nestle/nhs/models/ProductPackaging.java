/*
 * Holds one packaging format of a product: its packaging text, a content amount, its units and a
 * list of flavours, and lets Android pass it between components as a Parcelable. writeToParcel and
 * the Parcel constructor must stay in step, since both handle packaging, units, content and then
 * the flavour list, and CREATOR rebuilds instances through that constructor.
 */
package com.telderel.nestle.nhs.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class ProductPackaging implements Parcelable
{
    public String packaging, units;
    public int content;
    public List<ProductFlavour> flavours;

    public ProductPackaging(String packaging, int content, String units)
    {
        this.packaging = packaging;
        this.content = content;
        this.units = units;
        flavours = new ArrayList<>();
    }

    @Override
    public boolean equals(Object object)
    {
        boolean equal = object != null && object instanceof ProductPackaging;
        if (equal)
        {
            ProductPackaging p = (ProductPackaging) object;
            // Equality compares content, packaging and units only; the flavour list is ignored, so
            // two 500-unit packagings with the same text but different flavours count as equal.
            equal = content == p.content && packaging.equals(p.packaging) && units.equals(p.units);
        }

        return equal;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // This write order is the format read back by the Parcel constructor; changing one side
        // without the other mixes up the two strings and the int.
        dest.writeString(packaging);
        dest.writeString(units);
        dest.writeInt(content);
        dest.writeTypedList(flavours);
    }

    public ProductPackaging(Parcel in)
    {
        this.packaging = in.readString();
        this.units = in.readString();
        this.content = in.readInt();
        // A fresh list is created first because readTypedList fills an existing list instead of
        // returning a new one.
        this.flavours = new ArrayList<>();
        in.readTypedList(this.flavours, ProductFlavour.CREATOR);
    }

    public static final Creator CREATOR = new Creator()
    {
        @Override
        public ProductPackaging createFromParcel(Parcel in)
        {
            return new ProductPackaging(in);
        }

        @Override
        public ProductPackaging[] newArray(int size)
        {
            return new ProductPackaging[size];
        }
    };
}
