/*
 * Fills one row per entry of the given list with a day label and its opening hours, and caches
 * each row's two TextViews in a ViewHolder stored as the view tag so recycled rows are refilled
 * without new lookups.
 */
package fr.valtavik.mcasino.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalvalix.itframework.utils.StringUtils;

import fr.valtavik.mcasino.R;

import java.util.List;

public class OpeningHoursAdapter extends BaseAdapter {

    private List<String>    list;
    private String[]        mDays;
    private Context         mContext;

    public OpeningHoursAdapter(Context context, List<String> list){
        mContext = context;
        this.list = list;
        // Day names are matched to rows by index, so the list's first entry belongs to the first
        // name in the jours array, and so on.
        mDays = context.getResources().getStringArray(R.array.jours);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        // we'll reuse the view if it was already created
        ViewHolder vh;
        if (view == null) {
            // View didn't exist so we create it
            view = LayoutInflater.from(mContext).inflate(R.layout.listviewcell_opening_hours, viewGroup, false);

            vh = new ViewHolder();
            vh.day = (TextView) view.findViewById(R.id.store_opening_hours_fgt_day);
            vh.openingHour = (TextView) view.findViewById(R.id.store_opening_hours_fgt_opening_hour);
            view.setTag(vh);
        } else {
            // View existed, we only fill it
            vh = (ViewHolder) view.getTag();
        }

        String item = (String) getItem(position);
        // The list must not be longer than the jours array, or this index goes out of bounds.
        vh.day.setText(mDays[position]);
        // A null or empty entry for a day is shown as the closed label in place of a blank hours
        // field.
        if (StringUtils.isNullOrEmpty(item)) {
            item = mContext.getResources().getString(R.string.store_opening_hours_closed);
        }
        vh.openingHour.setText(item);
        return view;
    }

    class ViewHolder {
        TextView day;
        TextView openingHour;
    }
}
