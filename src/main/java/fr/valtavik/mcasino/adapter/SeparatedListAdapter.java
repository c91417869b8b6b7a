/*
 * Flattens sections into one position space in which each section takes one header slot plus its
 * adapter's count. Every position method walks the sections in order, subtracting each section's
 * size from the position until the position falls inside one. View types are offset so that each
 * section's types stay distinct from one another and from the header type 0.
 */
package fr.valtavik.mcasino.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * One list made of sections: each section is a header row, drawn by the header adapter from the
 * section's title, followed by the rows of the section's own adapter. Header rows cannot be clicked.
 */
public class SeparatedListAdapter extends BaseAdapter {

	private static final int TYPE_SECTION_HEADER = 0;

	/** The adapter of each section, in the order of the headers */
	private final List<Adapter> sections = new ArrayList<Adapter>();
	private final ArrayAdapter<? super String> headers;

	public SeparatedListAdapter(ArrayAdapter<? super String> headers) {
		this.headers = headers;
	}

	public void addSection(String section, Adapter adapter) {
		// headers and sections must stay aligned index for index; this is the only place that adds
		// to them, and it always adds to both.
		this.headers.add(section);
		this.sections.add(adapter);
	}

	@Override
	public Object getItem(int position) {
		for (int i = 0; i < sections.size(); i++) {
			Adapter adapter = sections.get(i);
			// For example, with sections of 2 and 3 rows, positions 0 and 3 are headers, 1-2 map
			// to rows 0-1 of the first section, and 4-6 map to rows 0-2 of the second, for a
			// getCount of 7.
			int size = adapter.getCount() + 1;
			if (position == 0) {
				return headers.getItem(i);
			}
			if (position < size) {
				return adapter.getItem(position - 1);
			}
			position -= size;
		}
		// A position past the last section gives null.
		return null;
	}

	@Override
	public int getCount() {
		int total = 0;
		for (Adapter adapter : sections) {
			total += adapter.getCount() + 1;
		}
		return total;
	}

	/** The header type, then the types of each section adapter in turn */
	@Override
	public int getViewTypeCount() {
		// Starts at 1 to reserve type 0 for headers.
		int total = 1;
		for (Adapter adapter : sections) {
			total += adapter.getViewTypeCount();
		}
		return total;
	}

	@Override
	public int getItemViewType(int position) {
		int type = 1;
		for (Adapter adapter : sections) {
			int size = adapter.getCount() + 1;
			if (position == 0) {
				return TYPE_SECTION_HEADER;
			}
			if (position < size) {
				// For example, if the first section has 2 view types, the second section's own
				// type 0 becomes 1 + 2 = 3.
				return type + adapter.getItemViewType(position - 1);
			}
			position -= size;
			type += adapter.getViewTypeCount();
		}
		// A position out of range gives -1, which is not a valid view type.
		return -1;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		// Only header positions are disabled; an out-of-range position gives -1 and so counts as
		// enabled.
		return getItemViewType(position) != TYPE_SECTION_HEADER;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int sectionIndex = 0;
		for (Adapter adapter : sections) {
			int size = adapter.getCount() + 1;
			if (position == 0) {
				// Headers are drawn by section index from the header adapter, so its items must be
				// the titles in section order.
				return headers.getView(sectionIndex, convertView, parent);
			}
			if (position < size) {
				return adapter.getView(position - 1, convertView, parent);
			}
			position -= size;
			sectionIndex++;
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so they change whenever a section changes size.
		return position;
	}
}
