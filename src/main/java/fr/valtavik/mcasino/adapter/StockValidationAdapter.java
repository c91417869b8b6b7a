/*
 * Shows a flat list of strings as two sections: the two positions given to the constructor are
 * rendered as section titles, and every other position as a value row. Each row layout holds both
 * a title TextView and a value TextView, and getView shows exactly one of them.
 */
package fr.valtavik.mcasino.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import fr.valtavik.mcasino.R;

import java.util.List;

public class StockValidationAdapter extends BaseAdapter {
    private Context mContext;
    private List<String> mValues;
    private int mPositionTitleOne, mPositionTitleTwo;

    /**
     * The values are kept by reference, and the title positions are list indices; for [title, a,
     * b, title, c] they would be 0 and 3.
     */
    public StockValidationAdapter(Context context, List<String> values, int positionTitleOne, int positionTitleTwo) {
        mContext = context;
        mValues = values;
        this.mPositionTitleOne = positionTitleOne;
        this.mPositionTitleTwo = positionTitleTwo;
    }

    @Override
    public int getCount() {
        return mValues.size();
    }

    @Override
    public Object getItem(int i) {
        // getView reads mValues directly rather than going through getItem.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int pos, View v, ViewGroup viewGroup) {
        ViewHolder holder;

        if (v == null) {
            v = LayoutInflater.from(mContext).inflate(R.layout.listitem_stock_validation, viewGroup, false);
            holder = new ViewHolder();
            holder.tvTitle = (TextView) v.findViewById(R.id.listitem_stock_validation_tv_title);
            holder.tvValue = (TextView) v.findViewById(R.id.listitem_stock_validation_tv_value);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }

        // Si c'est le premier ou le second item (titre d'une section)
        if (pos == mPositionTitleOne || pos == mPositionTitleTwo) {
            holder.tvTitle.setVisibility(View.VISIBLE);
            holder.tvValue.setVisibility(View.GONE);
            holder.tvTitle.setText(mValues.get(pos));
        }
        // Sinon, c'est une valeur
        else {
            holder.tvTitle.setVisibility(View.GONE);
            holder.tvValue.setVisibility(View.VISIBLE);
            holder.tvValue.setText(mValues.get(pos));

        }

        return v;
    }

    private class ViewHolder {
        TextView tvTitle;
        TextView tvValue;
    }
}
