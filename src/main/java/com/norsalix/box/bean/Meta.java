/*
 * Carries one picture's display state between screens through a Parcel. Equality and hashing use
 * only the name, so two equal metas may still differ in their flags, rank or timestamp.
 */
package com.norsalix.box.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One picture. Field meanings as PixelRepository.loadMeta fills them: selected = locked (needs an
 * unlock), rank = coin price, newPic = new-picture badge, favorite = completed, timestamp =
 * mask.png time. Two metas are equal when their names are, so an unparcelled copy finds its
 * original in a list.
 */
public class Meta implements Parcelable {
    private String name;
    private boolean selected;
    private int rank;
    private boolean newPic;
    private boolean favorite;
    private long timestamp;

    public Meta() {
    }

    /**
     * Reads in exactly writeToParcel's order: name, selected, rank, newPic, favorite, then
     * timestamp. Any change must be made in both methods.
     */
    protected Meta(Parcel in) {
        name = in.readString();
        // A boolean travels as one byte, 1 or 0. Any nonzero byte reads back as true.
        selected = in.readByte() != 0;
        rank = in.readInt();
        newPic = in.readByte() != 0;
        favorite = in.readByte() != 0;
        timestamp = in.readLong();
    }

    public static final Creator<Meta> CREATOR = new Creator<Meta>() {
        @Override
        public Meta createFromParcel(Parcel in) {
            return new Meta(in);
        }

        @Override
        public Meta[] newArray(int size) {
            return new Meta[size];
        }
    };

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public boolean isNewPic() {
        return newPic;
    }

    public void setNewPic(boolean newPic) {
        this.newPic = newPic;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    /**
     * There is no getter for the timestamp. It still survives parcelling through writeLong and
     * readLong.
     */
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Meta)) return false;
        // Example: two metas with null names are equal, and a meta named "a" never equals one with
        // a null name.
        return name != null ? name.equals(((Meta) o).name) : ((Meta) o).name == null;
    }

    @Override
    public int hashCode() {
        // Consistent with equals: a null name hashes to 0, so metas work as keys in hash-based
        // sets and maps.
        return name != null ? name.hashCode() : 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeByte((byte) (selected ? 1 : 0));
        dest.writeInt(rank);
        dest.writeByte((byte) (newPic ? 1 : 0));
        dest.writeByte((byte) (favorite ? 1 : 0));
        dest.writeLong(timestamp);
    }
}
