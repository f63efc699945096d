/*
 * Starts a loader for one entity class when constructed and hands each finished result to a
 * subclass as a list. onCreateLoader gets the loader from Model.createLoader, and onLoadFinished
 * converts the CachingCursor with toList before calling onDataLoaded. startLoading and stopLoading
 * act on the current loader and do nothing once a reset has cleared it.
 */
package com.calvotor.common_lib.database;

import android.app.LoaderManager;
import android.content.Context;
import android.content.Loader;
import android.os.Bundle;

import java.util.ArrayList;

public abstract class ListLoaderCallbacks implements LoaderManager.LoaderCallbacks {
	private String selection;
	private String[] selectionArgs;
	private String sortOrder;

	private Context context;
	private Class entityClass;

	private Loader loader;

	public ListLoaderCallbacks(Context context, LoaderManager loaderManager,
			int loaderId, Class entityClass, String selection, String sortOrder) {
		this(context, loaderManager, loaderId, entityClass, selection, null,
				sortOrder);
	}

	public ListLoaderCallbacks(Context context, LoaderManager loaderManager,
			int loaderId, Class entityClass, String selection,
			String[] selectionArgs, String sortOrder) {
		// Application context keeps the loader from holding a shorter-lived context.
		this.context = context.getApplicationContext();
		this.entityClass = entityClass;
		this.selection = selection;
		this.selectionArgs = selectionArgs;
		this.sortOrder = sortOrder;
		// restartLoader can call onCreateLoader right away, so every query field must be set
		// before this line; it also replaces any earlier loader with the same id.
		loaderManager.restartLoader(loaderId, null, this);
	}

	@Override
	public Loader onCreateLoader(int id, Bundle args) {
		loader = Model.createLoader(context, entityClass, selection,
				selectionArgs, sortOrder);
		return loader;
	}

	@Override
	public void onLoadFinished(Loader loader, Object data) {
		CachingCursor c = (CachingCursor) data;
		this.onDataLoaded(c.toList());
	}

	@Override
	public void onLoaderReset(Loader loader) {
		this.loader = null;
	}
	
	public abstract void onDataLoaded(ArrayList list);
	
	public final void startLoading() {
		if (loader != null) {
			loader.startLoading();
		}
	}
	
	public final void stopLoading() {
		if (loader != null) {
			loader.stopLoading();
		}
	}
}
