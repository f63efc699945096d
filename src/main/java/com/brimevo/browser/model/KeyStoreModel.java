/*
 * Maps keystore_table rows, each a string _id with a blob value, and supports parceling through
 * CREATOR.
 */
package com.brimevo.browser.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.calvotor.common_lib.database.Column;
import com.calvotor.common_lib.database.ColumnType;
import com.calvotor.common_lib.database.Model;

import java.util.HashMap;

public class KeyStoreModel extends Model {
	private static HashMap privateKeys = new HashMap();
	
	
	private static Column[] columns = new Column[]{
		new Column("_id", ColumnType.STRING),
		new Column("value", ColumnType.BLOB)
	};
	
	public KeyStoreModel() {
	}
	
	public KeyStoreModel(Parcel parcel) {
		super(parcel);
	}

	/**
	 * The base defaults run first, then autoIncrement is turned off because _id is a STRING column
	 * and cannot be generated as an integer.
	 */
	@Override
	public final void initDefaults() {
		super.initDefaults();
		
		autoIncrement = false;
	}

	@Override
	public final String getTableName() {
		return "keystore_table";
	}
	
	@Override
	public final Column[] getFields() {
		return columns;
	}
	
	static class KeyPassHolder {
		private KeyPassHolder() {}
	}
	
	/**
	 * Parcelable needs this static CREATOR field; it rebuilds rows through the Parcel constructor.
	 */
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		@Override
		public final Object createFromParcel(Parcel parcel) {
			return new KeyStoreModel(parcel);
		}

		@Override
		public final Object[] newArray(int length) {
			return new KeyStoreModel[length];
		}
	};
}
