/*
 * Fills in the static settings inherited from ModelProvider: schema version, authority, database
 * file name and the seven model classes whose tables it covers.
 */
package com.brimevo.browser.model;

import com.calvotor.common_lib.database.ModelProvider;

import java.util.Arrays;

public class DbProvider extends ModelProvider {
	static {
		version = 1;
		authority = "com.brimevo.light.model.DbProvider";
		databaseName = "brimevo.db";
		models = Arrays.asList(new Class[]{HistoryModel.class, HomePageModel.class, RotatorModel.class, FavoriteModel.class, FavoriteGroupModel.class, KeyStoreModel.class, TorrentModel.class});
	}
}
