package com.calvotor.common_lib.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;

import com.calvotor.common_lib.util.Utils;

import java.io.File;

final public class DatabaseHelper extends SQLiteOpenHelper {
	private Context context;
	private static DatabaseHelper instance;
	
	/**
	 * Singleton. On the first call the stored DB_VERSION (1 if never stored) is compared with
	 * ModelProvider.version. On a mismatch the database file is deleted, so a version
	 * change rebuilds the tables through onCreate and onUpgrade is not used.
	 */
	public static DatabaseHelper getInstance(Context context) {
		if (instance == null) {
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(context);
			
			int version = prefs.getInt("DB_VERSION", 1);
			if (ModelProvider.version != version) {
				// The new version is recorded before the file is deleted, so the deletion happens
				// once per version change.
				prefs.edit().putInt("DB_VERSION", ModelProvider.version).apply();
				File dbDir = new File(context.getApplicationInfo().dataDir
		            + File.separator + "databases");
				if (dbDir.exists()) {
					File f = new File(dbDir, ModelProvider.databaseName);
					f.delete();
				}
			}

			instance = new DatabaseHelper(context);
		}
		return instance;
	}

	/**
	 * Private constructor since this is a singleton
	 */
	private DatabaseHelper(Context context) {
		super(context, ModelProvider.databaseName, null,
				ModelProvider.version);
		this.context = context;
	}

	@Override
	public final void onCreate(SQLiteDatabase db) {
		Model.createTables(db);
	}

	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion,
			int newVersion) {

	}
	
	/**
	 * Runs on every open. Model.upgradeTables runs only when Model.schemaHash() is non-null and
	 * differs from the hash stored in DB_HASH.
	 */
	@Override
	public final void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
		
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		
		String hash = prefs.getString("DB_HASH", "");
		String schemaHash = Model.schemaHash();

		if (schemaHash != null && !Utils.equalsNullable(hash, schemaHash)) {
			// The hash is stored first, so a given schema upgrades the tables once.
			prefs.edit().putString("DB_HASH", schemaHash).apply();
			Model.upgradeTables(db);
		}
	}
}
