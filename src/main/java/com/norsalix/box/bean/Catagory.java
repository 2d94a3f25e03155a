/*
 * Parcelable pair of a name and its pictures, so a category can be passed between Android
 * components.
 */
package com.norsalix.box.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A named list of pictures ("all" or a category of catagory/catagory.json).
 */
public class Catagory implements Parcelable {
    /**
     * Set only by the constructor; there is no setter.
     */
    private String name;
    private List<Meta> metas;

    /**
     * The no-argument form leaves name and metas null.
     */
    public Catagory() {
    }

    public Catagory(String name) {
        this.name = name;
    }

    /**
     * Reads in the order writeToParcel wrote: name, then the Meta list. Changing one order without
     * the other corrupts the data.
     */
    protected Catagory(Parcel in) {
        name = in.readString();
        // A null list written by writeTypedList comes back as null here, not as an empty list.
        metas = in.createTypedArrayList(Meta.CREATOR);
    }

    public static final Creator<Catagory> CREATOR = new Creator<Catagory>() {
        @Override
        public Catagory createFromParcel(Parcel in) {
            return new Catagory(in);
        }

        @Override
        public Catagory[] newArray(int size) {
            return new Catagory[size];
        }
    };

    public String getName() {
        return name;
    }

    public List<Meta> getMetas() {
        return metas;
    }

    public void setMetas(List<Meta> metas) {
        this.metas = metas;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        // Each Meta is written through its own writeToParcel, and CREATOR reads it back.
        dest.writeTypedList(metas);
    }
}
