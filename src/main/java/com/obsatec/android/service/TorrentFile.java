/*
 * Parcelable record of one file in a torrent: its path, whether it is selected and its size. The
 * Parcel constructor reads the fields in the order writeToParcel writes them, with selected
 * carried as an int.
 */
package com.obsatec.android.service;

import android.os.Parcel;
import android.os.Parcelable;

public class TorrentFile implements Parcelable {
    public String path = "";
    public boolean selected = true;
    public long size = 0;

    public TorrentFile(){}

    public TorrentFile(Parcel in) {
        path = in.readString();
        // Any positive int reads back as selected; writeToParcel only writes 1 or 0.
        selected = in.readInt() > 0;
        size = in.readLong();
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeInt(selected ? 1 : 0);
        dest.writeLong(size);
    }

    public static final Creator CREATOR = new Creator() {
        public TorrentFile createFromParcel(Parcel in) {
            return new TorrentFile(in);
        }

        public TorrentFile[] newArray(int size) {
            return new TorrentFile[size];
        }
    };
}
