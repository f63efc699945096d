/*
 * Opens "torrents.db" at schema version 6 with one torrents table whose columns match the fields
 * of a torrent container. Any version change drops the table and creates it again, so the stored
 * rows are lost. SQL errors go to Utils.onError instead of being thrown.
 */
package com.obsatec.android.torrents;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.calvotor.common_lib.util.Utils;

public class TorrentsSQLHelper extends SQLiteOpenHelper {
	public TorrentsSQLHelper(Context c) {
		// Raising this version number makes the next open call onUpgrade.
		super(c, "torrents.db", null, 6);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		try {
			db.execSQL("create table " + "torrents" + "( " + "_id"
					+ " integer primary key autoincrement, " + "progress" + " integer, "
					+ "progress_size" + " integer, " + "storage_mode"
					+ " integer, " + "state" + " integer, " + "add_type"
					+ " text not null, " + "is_magnet" + " integer, "
					+ "is_paused" + " integer, " + "save_path"
					+ " text not null, " + "file" + " text not null, "
					+ "content_name" + " text, " + "magnet_link"
					+ " text not null, " + "files_prioritys"
					+ " byte array not null);");
		} catch (Exception e) {
			Utils.onError();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		try {
			db.execSQL("DROP TABLE IF EXISTS " + "torrents");
		} catch (Exception e) {
			Utils.onError();
		}
		// Runs even if the drop failed; onCreate then reports its own error when the table still
		// exists.
		onCreate(db);
	}
}
