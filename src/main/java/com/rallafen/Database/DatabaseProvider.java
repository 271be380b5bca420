/*
 * Guice provider that supplies the SQLiteDatabase injected into every DAO, opened writable through
 * DatabaseOpener, which triggers onCreate or onUpgrade when needed.
 */
package com.rallafen.Database;

import android.database.sqlite.SQLiteDatabase;

import com.google.inject.Inject;
import com.google.inject.Provider;

public class DatabaseProvider implements Provider<SQLiteDatabase> {

	@Inject private DatabaseOpener databaseOpener;

	@Override
	public SQLiteDatabase get() {
		return databaseOpener.getWritableDatabase();
	}	
}
