/*
 * Stores torrent records with save path, title, size and hash in torrent_table, and keeps a lazily
 * loaded static list of all rows behind a lock. getTorrents fills the list on first use;
 * removeByHash and removeByTitle delete matching rows and drop the list when something was
 * deleted, so the next getTorrents queries again. Rows come from a MediaGetTorrentContainer, the
 * empty constructor or a Parcel.
 */
package com.brimevo.browser.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.obsatec.android.torrents.MediaGetTorrentContainer;
import com.calvotor.common_lib.database.Column;
import com.calvotor.common_lib.database.ColumnType;
import com.calvotor.common_lib.database.Model;
import com.calvotor.common_lib.util.Utils;

import java.util.ArrayList;

public class TorrentModel extends Model {
	
	private static Column[] columns = new Column[]{
		new Column("_id", ColumnType.INT),
		
		new Column("save_path", ColumnType.STRING), 	// 1
		new Column("title", ColumnType.STRING, true),	// 2
		new Column("size", ColumnType.LONG),			// 3
		new Column("hash", ColumnType.STRING, true),    // 4
	};
	
	/**
	 * Copies the container's path, contentName, totalSize and hash into columns 1 to 4; _id is not
	 * set here.
	 */
	public TorrentModel(MediaGetTorrentContainer torrentContainer) {
		values[1] = torrentContainer.path; // savePath
		values[2] = torrentContainer.contentName; //title
		values[3] = torrentContainer.totalSize; //size
		values[4] = torrentContainer.hash; //hash
	}
	
	public TorrentModel() {
		super();
	}

    public TorrentModel(Parcel parcel) {
        super(parcel);
    }

	@Override
	public final String getTableName() {
		return "torrent_table";
	}

	@Override
	public final Column[] getFields() {
		return columns;
	}
	
	public final String getSavePath() {
		return (String) values[1];
	}
	
	public final String getTitle() {
		return (String) values[2];
	}
	
	/**
	 * The size is read through Utils.toLong instead of a cast.
	 */
	public final long getSize() {
		return Utils.toLong(values[3]);
	}

    /**
     * Null means not loaded; access goes through cacheLock so loading and clearing do not
     * interleave.
     */
    private static ArrayList cachedTorrents = null;

    private static final Object cacheLock = new Object();

    /**
     * Queries only while the cache is null, and then returns the cached list object itself, so
     * every caller shares one instance until clearCache runs.
     */
    public static ArrayList getTorrents(Context context) {
		synchronized (cacheLock) {
			if(cachedTorrents == null) {
				cachedTorrents = Model.queryAllSorted(context, TorrentModel.class, null);
			}
			return cachedTorrents;
		}
	}
	
	public static void clearCache() {
		synchronized (cacheLock) {
			cachedTorrents = null;
		}
	}

    public static boolean removeByHash(Context context, String hash) {
        // A delete count above zero means at least one row matched; only then is the cache
        // dropped, so a miss keeps the cached list.
        final boolean result = Model.deleteWhere(context, TorrentModel.class, "hash=?", new String[]{hash}) > 0;
        if(result) {
			TorrentModel.clearCache();
		}
		return result;
    }

    public static boolean removeByTitle(Context context, String title) {
        // Same as removeByHash but matches on title, so several rows with the same title are all
        // deleted.
        final boolean result = Model.deleteWhere(context, TorrentModel.class, "title=?", new String[]{title}) > 0;
        if(result) {
			TorrentModel.clearCache();
		}
		return result;
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public final Object createFromParcel(Parcel parcel) {
            return new TorrentModel(parcel);
        }

        @Override
        public final Object[] newArray(int length) {
            return new TorrentModel[length];
        }
    };

}
