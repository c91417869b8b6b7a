/*
 * Database listener that reports open failures and query failures the same way. It logs the error
 * under OfflinePromotionUpdater's tag, prints the stack trace and sends a message with what set to
 * 2 to the handler given at construction.
 */
package jalverex.casinoselfscanningframework;

import android.database.sqlite.SQLiteException;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

// Listener reporting the database errors to a handler.
final class DatabaseErrorListener implements PromoDataSourceListener {
	private final Handler handler;

	DatabaseErrorListener(final Handler handler) {
		this.handler = handler;
	}

	@Override
	public void onDatabaseError(final SQLiteException error) {
		Log.e(OfflinePromotionUpdater.logTag, "impossibleToOpenDatabase");
		error.printStackTrace();
		
		// Notifies the handler of the failure
		Message message = handler.obtainMessage();
		// The message carries only the code 2, so the receiver cannot tell an open failure from a
		// query failure; the failing SQL appears only in the log.
		message.what = 2;
		message.sendToTarget();
		
	}

	@Override
	public void onQueryError(final String sql, final SQLiteException error) {
		Log.e(OfflinePromotionUpdater.logTag, "impossibleToExecuteSQLRequest : " + sql);
		Log.e(OfflinePromotionUpdater.logTag, "impossibleToExecuteSQLRequest : " + error.getMessage());
		error.printStackTrace();
		Message message = handler.obtainMessage();
		message.what = 2;
		message.sendToTarget();
	
	}
}
