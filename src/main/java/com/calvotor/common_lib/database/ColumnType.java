/*
 * Value kinds a Column can declare for its table.
 */
package com.calvotor.common_lib.database;

public enum ColumnType {
	INT, LONG, STRING, BOOLEAN, FLOAT, DOUBLE, DATE, ARRAY_OF_STRING, BLOB;
}
