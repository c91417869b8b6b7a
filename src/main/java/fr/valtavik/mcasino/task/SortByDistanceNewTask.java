/*
 * Sorts a StoreNew list in place by ascending distance and returns that same list, e.g. 1.2 km
 * before 3.4 km.
 */
package fr.valtavik.mcasino.task;

import android.os.AsyncTask;

import fr.valtavik.mcasino.model.store.StoreNew;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SortByDistanceNewTask extends AsyncTask<List<StoreNew>, Void, List<StoreNew>> {

	@Override
	protected List<StoreNew> doInBackground(List<StoreNew>... params) {

		List<StoreNew> listStores = params[0];

		Collections.sort(listStores, new Comparator<StoreNew>() {
			@Override
			public int compare(StoreNew lhs, StoreNew rhs) {
				// Two nulls are equal, and a null entry orders before any store; only the sign of
				// the returned value matters.
				if (lhs == null && rhs == null) {
					return 0;
				} else if (lhs == null) {
					return -Integer.MAX_VALUE;
				} else if (rhs == null) {
					return Integer.MAX_VALUE;
				} else {
					Float lhsDistance = lhs.getDistance();
					Float rhsDistance = rhs.getDistance();
					// Each distance must be non-null, since Float.compare unboxes both values.
					return Float.compare(lhsDistance, rhsDistance);
				}
			}
		});

		return listStores;
	}

}
