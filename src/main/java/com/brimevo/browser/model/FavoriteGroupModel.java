/*
 * Describes a favorites group row in favorite_group_table, with read-only getters that take values
 * by column position.
 */
package com.brimevo.browser.model;

import com.calvotor.common_lib.database.Column;
import com.calvotor.common_lib.database.ColumnType;
import com.calvotor.common_lib.database.Model;

public class FavoriteGroupModel extends Model {
	
	private static Column[] columns = new Column[]{
		new Column("_id", ColumnType.INT),
		new Column("parent", ColumnType.INT),
		new Column("title", ColumnType.STRING),
		new Column("sortorder", ColumnType.INT)
	};
	
	@Override
	public final String getTableName() {
		return "favorite_group_table";
	}

	@Override
	public final Column[] getFields() {
		return columns;
	}
	
	/**
	 * Getter indices follow the columns array: 1 is parent, 2 title and 3 sortorder, so reordering
	 * columns breaks them.
	 */
	public final int getParent() {
		return getInt(1);
	}
	
	public final String getTitle() {
		return (String) values[2];
	}
	
	public final int getSortOrder() {
		return getInt(3);
	}
}
