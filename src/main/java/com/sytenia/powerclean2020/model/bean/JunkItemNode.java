/*
 * Holds a list of JunkItem objects so they can be passed as a Parcelable. The list is written with
 * writeList and rebuilt with readArrayList, using JunkItem's class loader to recreate each
 * element.
 */
package com.sytenia.powerclean2020.model.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class JunkItemNode implements Parcelable {
    /**
     * Starts empty; when read from a parcel it is replaced by the list read back.
     */
    private List<JunkItem> items = new ArrayList<>();

    @Override
    public int describeContents() {
        return 0;
    }

    public JunkItemNode() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(items);
    }

    public JunkItemNode(Parcel source) {
        items = source.readArrayList(JunkItem.class.getClassLoader());
    }

    public static final Creator<JunkItemNode> CREATOR = new Creator<JunkItemNode>() {
        @Override
        public JunkItemNode createFromParcel(Parcel source) {
            return new JunkItemNode(source);
        }

        @Override
        public JunkItemNode[] newArray(int size) {
            return new JunkItemNode[size];
        }
    };
}
