/*
 * Declares the lifecycle, menu and activity-result callbacks a casino context must handle,
 * matching the Activity methods of the same names. onCreate has a variant that takes a layout id,
 * and showWait is keyed by a long.
 */
package fr.valtavik.mcasino.context;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

public interface ICasinoContext {

    public abstract void onCreate(Bundle savedInstanceState);

    public abstract void onCreate(Bundle savedInstanceState, int layout);

    public abstract void onStart();

    public abstract void onResume();

    public abstract void onStop();

    public abstract void onPause();

    public abstract void showWait(boolean show, long key);

    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

    public abstract boolean onCreateOptionsMenu(Menu menu);

    public abstract boolean onOptionsItemSelected(MenuItem item);

}
