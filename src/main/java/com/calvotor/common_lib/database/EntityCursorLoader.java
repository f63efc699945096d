/*
 * Queries a ContentResolver on a background thread, maps every row into entity objects through a
 * CachingCursor, and hands the result to the loader framework. A ForceLoadContentObserver on the
 * URI and on each result cursor makes data changes trigger a reload. The loader holds at most one
 * delivered cursor: swapCursor closes the previous one when a new one replaces it, and reset or a
 * cancelled load closes cursors that would otherwise stay open.
 */
package com.calvotor.common_lib.database;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.Arrays;

final public class EntityCursorLoader extends AsyncTaskLoader {
	private final ForceLoadContentObserver observer;
	private Context context;
	/**
	 * Last delivered result, redelivered on restart and closed when replaced or reset.
	 */
	private CachingCursor cursor;
	private Uri uri;
	private String[] projection;
	private String selection;
	private String[] selectionArgs;
	private String sortOrder;
	private final CursorMapper mapper;

	/**
	 * Routes through swapCursor so the previous cursor is closed after the new one is delivered.
	 */
	public final void deliverResult(Object cursor) {
		this.swapCursor((CachingCursor) cursor);
	}

	public final Object loadInBackground() {

		Cursor cursor = this.getContext().getContentResolver()
				.query(this.uri, this.projection, this.selection,
						this.selectionArgs, this.sortOrder);
		if (cursor != null) {
			// getCount makes the cursor run its query and fill its window here on the worker
			// thread.
			cursor.getCount();
			cursor.registerContentObserver(this.observer);
		}

		// A null query result still yields a CachingCursor, which then reads as empty and closed.
		CachingCursor mCursor = new CachingCursor(cursor, mapper);
		mCursor.fillCache();

		return mCursor;
	}

	/**
	 * A cancelled result is never delivered, so it is closed here.
	 */
	public final void onCanceled(Object cursor) {
		CachingCursor mCursor = (CachingCursor) cursor;
		if (mCursor != null && !mCursor.isClosed()) {
			mCursor.close();
		}

	}

	public EntityCursorLoader(Context context, Uri uri, String[] projection,
			String selection, String[] selectionArgs, String sortOrder,
			CursorMapper mapper) {
		super(context);
		this.context = context;
		this.observer = new ForceLoadContentObserver();
		if (uri == null) {
			throw new NullPointerException("The URI cannot be null");
		}

		projection = null;

		this.uri = uri;
		this.projection = projection;
		this.mapper = mapper;
		this.selection = selection;
		this.selectionArgs = selectionArgs;
		this.sortOrder = sortOrder;
		// Watches the URI and its descendants for the loader's lifetime; onReset unregisters it.
		this.context.getContentResolver().registerContentObserver(uri, true,
				this.observer);

	}


	private void swapCursor(CachingCursor cursor) {
		// After reset nothing will receive the cursor, so it is closed instead of stored.
		if (this.isReset()) {
			if (cursor != null) {
				cursor.close();
			}

		} else {

			Cursor oldCursor = this.cursor;
			this.cursor = cursor;
			if (this.isStarted()) {
				super.deliverResult(cursor);
			}
			// Skips closing when the same cursor is redelivered from onStartLoading.
			if (oldCursor != null && oldCursor != cursor
					&& !oldCursor.isClosed()) {
				oldCursor.close();
			}

		}

	}

	protected final void onStartLoading() {
		if (this.cursor != null) {
			this.swapCursor(this.cursor);
		}

		// Reloads if the observer saw a change while stopped, or if nothing has been loaded yet.
		if (this.takeContentChanged() || this.cursor == null) {
			this.forceLoad();
		}

	}

	protected final void onStopLoading() {
		this.cancelLoad();
	}

	protected final void onReset() {
		super.onReset();
		this.context.getContentResolver().unregisterContentObserver(
				this.observer);
		// Cancels any load in progress before the held cursor is closed.
		this.onStopLoading();
		if (this.cursor != null && !this.cursor.isClosed()) {
			this.cursor.close();
		}

		this.cursor = null;
	}

	public final void dump(String prefix, FileDescriptor fd,
			PrintWriter writer, String[] args) {
		super.dump(prefix, fd, writer, args);
		writer.print(prefix);
		writer.print("mUri=");
		writer.println(this.uri);
		writer.print(prefix);
		writer.print("mProjection=");
		writer.println(Arrays.toString(this.projection));
		writer.print(prefix);
		writer.print("mSelection=");
		writer.println(this.selection);
		writer.print(prefix);
		writer.print("mSelectionArgs=");
		writer.println(Arrays.toString(this.selectionArgs));
		writer.print(prefix);
		writer.print("mSortOrder=");
		writer.println(this.sortOrder);
		writer.print(prefix);
		writer.print("mCursor=");
		writer.println(this.cursor);
	}

	
}
