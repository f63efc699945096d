/*
 * Contract for turning a cursor row into an object and naming the entity class.
 */
package com.calvotor.common_lib.database;

import android.database.Cursor;

public interface CursorMapper {
    Object mapRow(Cursor cursor, Class clazz);
    Class getEntityClass();
}
