package com.sytenia.powerclean2020.model.bean;

import android.os.Parcel;
import android.os.Parcelable;

/** An element of JunkItemNode's parcelled list. */
public class JunkItem implements Parcelable {

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<JunkItem> CREATOR = new Creator<JunkItem>() {
        @Override
        public JunkItem createFromParcel(Parcel source) {
            return new JunkItem();
        }

        @Override
        public JunkItem[] newArray(int size) {
            return new JunkItem[size];
        }
    };
}
