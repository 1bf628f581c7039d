/*
 * Plain Parcelable record of a storage volume's identity, mount details, space figures and
 * read/write counters. writeToParcel and the private Parcel constructor handle fields in the same
 * fixed order: eight strings, four ints, then two strings. A field added to one must be added at
 * the same position in the other, or later fields are read into the wrong slots.
 */
package com.sytenia.powerclean2020.model.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class SDCard implements Parcelable {
    public String name;
    public String path;
    public String state;
    public String label;
    public String type;
    public String uuid;
    public String mountPoint;
    public String fileSystem;
    /**
     * Space values are stored as int, so any value must fit in 32 bits.
     */
    public int totalSpace;
    public int freeSpace;
    public int readSum, writeSum;
    public String readSpeed, writeSpeed;

    @Override
    public int describeContents() {
        return 0;
    }

    public SDCard() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.path);
        dest.writeString(this.state);
        dest.writeString(this.label);
        dest.writeString(this.type);
        dest.writeString(this.uuid);
        dest.writeString(this.mountPoint);
        dest.writeString(this.fileSystem);
        dest.writeInt(this.totalSpace);
        dest.writeInt(this.freeSpace);
        dest.writeInt(this.readSum);
        dest.writeInt(this.writeSum);
        dest.writeString(this.readSpeed);
        dest.writeString(this.writeSpeed);
    }

    /**
     * Private so that parcels are read only through CREATOR; the reads must match writeToParcel
     * one for one.
     */
    private SDCard(Parcel source) {
        this.name = source.readString();
        this.path = source.readString();
        this.state = source.readString();
        this.label = source.readString();
        this.type = source.readString();
        this.uuid = source.readString();
        this.mountPoint = source.readString();
        this.fileSystem = source.readString();
        this.totalSpace = source.readInt();
        this.freeSpace = source.readInt();
        this.readSum = source.readInt();
        this.writeSum = source.readInt();
        this.readSpeed = source.readString();
        this.writeSpeed = source.readString();
    }

    /**
     * Creator used by the Parcelable framework to rebuild SDCard objects from parcels.
     */
    public static final Creator<SDCard> CREATOR = new Creator<SDCard>() {
        @Override
        public SDCard createFromParcel(Parcel source) {
            return new SDCard(source);
        }

        @Override
        public SDCard[] newArray(int size) {
            return new SDCard[size];
        }
    };
}
