/*
 * Parcelable holder for one answer: a number, two extra strings, the question type and the
 * question number.
 */
package com.telderel.nestle.nhs.models;

import android.os.Parcel;
import android.os.Parcelable;

public class Answer implements Parcelable {

    public int number;
    public String extra1;
    public String extra2;
    public String questionType;
    public int questionNumber;

    public Answer(int number, String extra1, String extra2, String questionType, int questionNumber) {
        this.number = number;
        this.extra1 = extra1;
        this.extra2 = extra2;
        this.questionType = questionType;
        this.questionNumber = questionNumber;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The write order must mirror the Parcel constructor exactly (int, three strings, int);
        // changing one side alone scrambles the fields.
        parcel.writeInt(this.number);
        parcel.writeString(this.extra1);
        parcel.writeString(this.extra2);
        parcel.writeString(this.questionType);
        parcel.writeInt(this.questionNumber);
    }

    /**
     * Raw Creator that the framework uses to rebuild Answer objects and arrays from a Parcel.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public Answer createFromParcel(Parcel parcel) {
            return new Answer(parcel);
        }

        @Override
        public Answer[] newArray(int i) {
            return new Answer[i];
        }
    };

    /**
     * Reads the fields in the same order writeToParcel wrote them; a string written as null comes
     * back as null.
     */
    public Answer(Parcel parcel) {
        this.number = parcel.readInt();
        this.extra1 = parcel.readString();
        this.extra2 = parcel.readString();
        this.questionType = parcel.readString();
        this.questionNumber = parcel.readInt();
    }

}
