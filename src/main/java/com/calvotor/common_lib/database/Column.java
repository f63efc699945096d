/*
 * Describes one table column by name, value type and whether it is indexed; the two-argument
 * constructor leaves it unindexed.
 */
package com.calvotor.common_lib.database;

final public class Column {
	String name;

	ColumnType type;

	boolean indexed;

	public Column(String name, ColumnType type) {
		this.name = name;
		this.type = type;
		indexed = false;
	}

	public Column(String name, ColumnType type, boolean indexed) {
		this.name = name;
		this.type = type;
		this.indexed = indexed;
	}


}
