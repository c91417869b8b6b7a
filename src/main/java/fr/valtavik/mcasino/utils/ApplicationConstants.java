/*
 * Application-wide constants; for now only the version number of the local database.
 */
package fr.valtavik.mcasino.utils;

public class ApplicationConstants {

	/** Version of the local store database (MCasinoSqliteOpenHelper). */
	public static final int DATABASE_VERSION = 1;
}
