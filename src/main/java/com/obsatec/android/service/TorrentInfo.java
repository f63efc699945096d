/*
 * Parcelable description of a torrent and its files, where updateSelection derives the selected
 * count and size from the file list. writeToParcel and the Parcel constructor must keep the same
 * field order. Resume data travels as a length followed by the bytes, and the file list as a
 * TorrentFile array.
 */
package com.obsatec.android.service;

import android.os.Parcel;
import android.os.Parcelable;

import com.calvotor.common_lib.util.Utils;

import java.util.ArrayList;

public class TorrentInfo implements Parcelable {
    public String file = "";
    public String contentName = "";
    public String path = "";
    public long totalSize = 0;
    public long selectedSize = 0;
    public int fileCount = 0;
    public int selectedCount = 0;
    public byte[] resumeData = null;
    public ArrayList<TorrentFile> files = new ArrayList<TorrentFile>();

    public TorrentInfo() {
    }

    public TorrentInfo(Parcel in) {
        // If reading fails partway, the error is reported and the fields not yet read keep their
        // defaults.
        try {
            file = in.readString();
            contentName = in.readString();
            path = in.readString();
            totalSize = in.readLong();
            selectedSize = in.readLong();
            fileCount = in.readInt();
            selectedCount = in.readInt();
            int resumeLength = in.readInt();
            // A length of 0 stands for null resume data, so an empty array comes back as null.
            if (resumeLength <= 0) {
                resumeData = null;
            } else {
                resumeData = new byte[resumeLength];
                in.readByteArray(resumeData);
            }
            // TorrentFile's class loader is needed to rebuild the elements; a null array leaves
            // the default empty list in place.
            Parcelable[] parcelables = in.readParcelableArray(TorrentFile.class.getClassLoader());
            if (parcelables != null) {
                files = new ArrayList<TorrentFile>();
                for (Parcelable file : parcelables) {
                    files.add((TorrentFile) file);
                }
            }
        } catch(Exception ex) {
            Utils.onError();
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(file);
        dest.writeString(contentName);
        dest.writeString(path);
        dest.writeLong(totalSize);
        dest.writeLong(selectedSize);
        dest.writeInt(fileCount);
        dest.writeInt(selectedCount);
        if (resumeData == null) {
            dest.writeInt(0);
        } else {
            dest.writeInt(resumeData.length);
            dest.writeByteArray(resumeData);
        }
        dest.writeParcelableArray(files.toArray(new TorrentFile[files.size()]), 0);
    }

    public static final Creator CREATOR = new Creator() {
        public TorrentInfo createFromParcel(Parcel in) {
            return new TorrentInfo(in);
        }

        public TorrentInfo[] newArray(int size) {
            return new TorrentInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Recounts from files alone and leaves fileCount unchanged; sizes 10, 20 and 30 with the first
     * and third selected give selectedCount 2 and selectedSize 40.
     */
    public void updateSelection()
    {
        selectedCount = 0;
        selectedSize = 0;
        for (TorrentFile file : files) {
            if (file.selected) {
                ++selectedCount;
                selectedSize += file.size;
            }
        }
    }
}
