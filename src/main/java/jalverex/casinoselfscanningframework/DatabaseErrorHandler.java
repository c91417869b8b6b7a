/*
 * Forwards database failures to a UI Handler: each callback logs the failure, prints the stack
 * trace and posts message code 2 to the handler given at construction. Both the open failure and
 * the query failure post the same code, so the receiver cannot tell them apart.
 */
package jalverex.casinoselfscanningframework;

import android.database.sqlite.SQLiteException;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

/**
* The DatabaseErrorHandler class implements the PromoDataSourceListener interface
*
*/
final class DatabaseErrorHandler implements PromoDataSourceListener {
	//Field definition
	private final Handler handler; //!< Handler notified when a database error occurs
	
	/**
	 * Constructor
	 * @param newHandler handler notified when a database error occurs
	 */
	DatabaseErrorHandler(Handler newHandler) {
		// The handler is fixed for the object's lifetime, and every error posts a message to it.
		handler = newHandler;
	}

	//! What to do if the database could not be opened
	@Override
	public final void onDatabaseError(final SQLiteException exception) {
		Log.e(OfflinePromotionUpdater.logTag, "impossibleToOpenDatabase");
		exception.printStackTrace();
		Message msg = handler.obtainMessage();
		msg.what = 2;
		msg.sendToTarget();
	}

	//! What to do if a query failed.
	@Override
	public final void onQueryError(final String query, final SQLiteException m) {
		// The failing SQL text and the exception message are logged on separate lines, so both
		// stay visible even when the message is long.
		Log.e(OfflinePromotionUpdater.logTag, "impossibleToExecuteSQLRequest : " + query);
		Log.e(OfflinePromotionUpdater.logTag, "impossibleToExecuteSQLRequest : " + m.getMessage());
		m.printStackTrace();
		Message msg = handler.obtainMessage();
		msg.what = 2;
		msg.sendToTarget();
	}
}
