/*
 * Opens the application's SQLite database through OrmLite, creates the StoreShort and StoreNew
 * tables when the database is first created, and hands out one lazily built DAO per table; close()
 * discards both DAOs so the next getter call builds new ones against this helper.
 */
package fr.valtavik.mcasino.database.openhelper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.dalvalix.itframework.utils.Log;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import fr.valtavik.mcasino.database.dao.StoreNewDao;
import fr.valtavik.mcasino.database.dao.StoreShortDao;
import fr.valtavik.mcasino.model.store.StoreNew;
import fr.valtavik.mcasino.model.store.StoreShort;
import fr.valtavik.mcasino.utils.ApplicationConstants;

import java.sql.SQLException;

public class MCasinoSqliteOpenHelper extends OrmLiteSqliteOpenHelper {

	// Log
	private static final String LOG_TAG = "MCasinoSqliteOpenHelper";

	private StoreShortDao storeShortDao;
	private StoreNewDao storeNewDao;

	public StoreShortDao getStoreShortDao() {
		// Built on first request; later calls return the same instance until close() clears it.
		if (storeShortDao == null) {
			storeShortDao = new StoreShortDao(this);
		}
		return storeShortDao;
	}

	public StoreNewDao getStoreNewDao() {
		if (storeNewDao == null) {
			storeNewDao = new StoreNewDao(this);
		}
		return storeNewDao;
	}

	public MCasinoSqliteOpenHelper(Context context, String databaseName) {
		// The null cursor factory leaves SQLite's default in place, and the version constant
		// decides when onUpgrade runs.
		super(context, databaseName, null,
				ApplicationConstants.DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource connection) {
		try {
			Log.i(LOG_TAG, "Creating database...");
			TableUtils.createTableIfNotExists(connection, StoreShort.class);
			TableUtils.createTableIfNotExists(connection, StoreNew.class);
			Log.i(LOG_TAG, "Database created...");
		} catch (SQLException e) {
			// The failure is only logged, so the database still opens without these tables.
			Log.e(LOG_TAG,
					"Error while creating database tables : " + e.getMessage());
		}
	}

	/**
	 * With an empty body, raising the version leaves existing tables as they are.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connection,
			int oldVersion, int newVersion) {

	}

	@Override
	public void close() {
		super.close();
		// Cleared after closing so later getter calls build new DAOs instead of returning the old
		// ones.
		storeShortDao = null;
		storeNewDao = null;
	}

}
