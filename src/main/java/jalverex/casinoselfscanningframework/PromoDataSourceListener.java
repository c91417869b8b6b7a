/*
 * Receives SQLite failures: a failed query with its SQL text, or a failed open.
 */
package jalverex.casinoselfscanningframework;

import android.database.sqlite.SQLiteException;

public interface PromoDataSourceListener {
  
  public void onQueryError(String query, SQLiteException e);
  public void onDatabaseError(SQLiteException e);
}
