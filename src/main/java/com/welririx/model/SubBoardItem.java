/*
 * Holds one board entry and lets Android pass it between components as a Parcelable: writeToParcel
 * flattens it, and CREATOR rebuilds it through the private Parcel constructor, which must read
 * values in the same order they were written.
 */
package com.welririx.model;

import android.os.Parcel;
import android.os.Parcelable;

public class SubBoardItem implements Parcelable {
    public boolean isChanged = false;
    public int id;
	public int isBooking;
    public String name;
    public String other;
    public String shortName;
    public String image;
    public String nightimage;
    public String channel;
    public String version;
    public float orderId;
    
    public SubBoardItem() {
    }
    
    /**
     * Reads id, then seven strings, in the exact order writeToParcel writes them; isChanged,
     * isBooking and orderId are not read and keep their defaults.
     */
    private SubBoardItem(Parcel in) {
        this.id = in.readInt();
        this.name = in.readString();
        this.other = in.readString();
        this.shortName = in.readString();
        this.image = in.readString();
        this.nightimage = in.readString();
        this.channel = in.readString();
        this.version = in.readString();
    }
    
    /**
     * Sets only channel and version; every other field keeps its default.
     */
    public SubBoardItem(String channel, String version) {
        this.channel = channel;
        this.version = version;
    }
    
    @Override
    public String toString() {
        // Returns name alone, which is null when never set.
        return name;
    }

    @Override
    public int describeContents()
    {
        // Zero flags that the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(other);
        dest.writeString(shortName);
        dest.writeString(image);
        dest.writeString(nightimage);
        dest.writeString(channel);
        dest.writeString(version);
    }

    public static final Parcelable.Creator<SubBoardItem> CREATOR
            = new Parcelable.Creator<SubBoardItem>() {
        public SubBoardItem createFromParcel(Parcel in) {
            return new SubBoardItem(in);
        }

        public SubBoardItem[] newArray(int size) {
            return new SubBoardItem[size];
        }
    };

}
