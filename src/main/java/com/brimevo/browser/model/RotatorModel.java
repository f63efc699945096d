/*
 * Maps rotator_table rows with a title, URL, frame number, thumbnail blob, extra flag, parent id
 * and type. The getters and setters index the values array by column position.
 */
package com.brimevo.browser.model;

import android.graphics.Bitmap;

import com.calvotor.common_lib.database.Column;
import com.calvotor.common_lib.database.ColumnType;
import com.calvotor.common_lib.database.Model;

public class RotatorModel extends Model {
	
	/**
	 * The position of each column here is the index its accessor uses: frame_number 3, favorite 4,
	 * is_extra 5, parent_id 6, type 7.
	 */
	private static Column[] columns = new Column[]{
		new Column("_id", ColumnType.INT),
		new Column("title", ColumnType.STRING),
		new Column("url", ColumnType.STRING),
		new Column("frame_number", ColumnType.INT),
		new Column("favorite", ColumnType.BLOB),

        new Column("is_extra", ColumnType.BOOLEAN),
        new Column("parent_id", ColumnType.STRING),
        new Column("type", ColumnType.STRING)
	};
	
	@Override
	public final String getTableName() {
		return "rotator_table";
	}

	@Override
	public final Column[] getFields() {
		return columns;
	}
	
	public final String getTitle() {
		return (String) values[1];
	}
	
	public final void setTitle(String str) {
		values[1] = str;
	}
	
	public final String getUrl() {
		return (String) values[2];
	}
	
	public final void setUrl(String str) {
		values[2] = str;
	}
	
	public final int getFrameNumber() {
		return getInt(3);
	}
	
	public final void setFrameNumber(int num) {
		values[3] = num;
	}
	
	public final Bitmap getThumbnail() {
		return getBitmap(4);
	}
	
	/**
	 * The thumbnail goes through the base setBitmap and getBitmap on column 4, with no cached copy
	 * as HomePageModel keeps.
	 */
	public final void setThumbnail(Bitmap thumb) {
		setBitmap(4, thumb);
	}

    public final boolean isExtra() {
        return getBoolean(5);
    }

    public final void setExtra(boolean extra) {
        values[5] = extra;
    }

    /**
     * parent_id is a STRING column, the same type as HomePageModel's rotator_id.
     */
    public final void setParentId(String parentId) {
        values[6] = parentId;
    }

    public final String getType() {
        return (String) values[7];
    }
}
