/*
 * Maps a cursor row to an entity via Model.fromCursor, using the class passed to mapRow rather
 * than the stored one.
 */
package com.calvotor.common_lib.database;

import android.database.Cursor;

public final class EntityCursorMapper implements CursorMapper {
	private Class entityClass;
	
	public EntityCursorMapper(Class entityClass) {
		this.entityClass = entityClass;
	}

	@Override
	public final Object mapRow(Cursor cursor, Class entityClass) {
		return Model.fromCursor(cursor, entityClass);
	}
	
	@Override
	public final Class getEntityClass() {
		return entityClass;
	}
}
