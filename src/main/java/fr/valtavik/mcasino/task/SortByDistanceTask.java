/*
 * Sorts a StoreShort list in place by ascending distance and returns that same list, e.g. 0.8 km
 * before 5 km.
 */
package fr.valtavik.mcasino.task;

import android.os.AsyncTask;

import fr.valtavik.mcasino.model.store.StoreShort;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SortByDistanceTask extends AsyncTask<List<StoreShort>, Void, List<StoreShort>> {

	@Override
	protected List<StoreShort> doInBackground(List<StoreShort>... params) {

		List<StoreShort> listStores = params[0];

		Collections.sort(listStores, new Comparator<StoreShort>() {
			@Override
			public int compare(StoreShort lhs, StoreShort rhs) {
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
