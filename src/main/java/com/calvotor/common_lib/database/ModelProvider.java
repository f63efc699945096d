/*
 * A ContentProvider that serves every registered Model table from one SQLite database. A URI's
 * path is matched to an index in models, that index is turned back into a table name, and the
 * operation runs directly on that table. Insert, update and delete notify observers of the request
 * URI. The static fields are configuration read by Model's helpers. models must be filled before a
 * provider instance is created, because the matcher is built in a field initializer.
 */
package com.calvotor.common_lib.database;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public abstract class ModelProvider extends ContentProvider {

    //public
    public static int version = 1;
    /**
     * Every content URI that Model builds uses this authority, so it must name this provider for
     * resolver calls to reach it.
     */
    public static String authority = "com.brimevo.browser.model.DbProvider";
    public static String databaseName = "brimevo.db";
    /**
     * An ordered list of Model subclasses. A class's position is its URI match code and indexes
     * getTableNameAt.
     */
    public static List models = null;
    //private
    private DatabaseHelper helper;
    private SQLiteDatabase database;
    /**
     * Built once per instance from models, so later changes to the list are not seen.
     */
    private UriMatcher matcher = Model.buildUriMatcher();

    private String tableName(Uri uri) {
        // An unmatched URI gives -1, getTableNameAt returns null, and the request fails with
        // IllegalArgumentException.
        String tableName = Model.getTableNameAt(matcher.match(uri));
        if (tableName == null) throw new IllegalArgumentException("Wrong URI: " + uri);
        return tableName;
    }

    @Override
    public boolean onCreate() {
        helper = DatabaseHelper.getInstance(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = null;
        database = helper.getWritableDatabase();
        if (database != null) {
            String tableName = tableName(uri);
            cursor = database.query(tableName, projection, selection, selectionArgs, null, null, sortOrder);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        database = helper.getWritableDatabase();
        String tableName = tableName(uri);
        long id = database.insert(tableName, null, values);
        // SQLiteDatabase.insert returns -1 on failure, so the returned URI then ends in /-1.
        // Model.save decodes that last segment as the new id.
        Uri newUri = ContentUris.withAppendedId(uri, id);
        getContext().getContentResolver().notifyChange(uri, null);
        return newUri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String tableName = tableName(uri);
        database = helper.getWritableDatabase();
        int result = database.delete(tableName, selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return result;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        database = helper.getWritableDatabase();
        String tableName = tableName(uri);
        int result = database.update(tableName, values, selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return result;
    }

    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {
        SQLiteDatabase db = helper.getWritableDatabase();
        assert db != null;
        ContentProviderResult[] results = null;
        db.beginTransaction();
        try {
            final int numOperations = operations.size();
            results = new ContentProviderResult[numOperations];
            for (int i = 0; i < numOperations; i++) {
                results[i] = operations.get(i).apply(this, results, i);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return results;
    }
}
