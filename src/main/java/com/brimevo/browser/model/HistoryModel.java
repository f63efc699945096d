/*
 * Maps a history entry keyed by a string _id onto history_table, with title, date, icon blob,
 * count and a favorite URL, and getters by column position.
 */
package com.brimevo.browser.model;

import android.graphics.Bitmap;

import com.calvotor.common_lib.database.Column;
import com.calvotor.common_lib.database.ColumnType;
import com.calvotor.common_lib.database.Model;

import java.util.Date;

public class HistoryModel extends Model {
	
	private static Column[] columns = new Column[]{
		new Column("_id", ColumnType.STRING),
		new Column("title", ColumnType.STRING),
		new Column("date", ColumnType.DATE),
		new Column("favorite", ColumnType.BLOB),
		new Column("count", ColumnType.INT),
		new Column("favoriteUrl", ColumnType.STRING)
	};
	
	/**
	 * The base defaults run first, then autoIncrement is turned off because _id here is a STRING
	 * column, so its key cannot be a generated integer.
	 */
	@Override
	public final void initDefaults() {
		super.initDefaults();
		
		autoIncrement = false;
	}
	
	@Override
	public final String getTableName() {
		return "history_table";
	}

	@Override
	public final Column[] getFields() {
		return columns;
	}
	
	public final String getStringId() {
		return (String) values[0];
	}
	
	public final String getTitle() {
		return (String) values[1];
	}
	
	public final Date getDate() {
		return (Date) values[2];
	}
	
	/**
	 * Column 3 goes through getBitmap on every call; unlike HomePageModel, no decoded icon is
	 * kept.
	 */
	public final Bitmap getIcon() {
		return getBitmap(3);
	}
}
