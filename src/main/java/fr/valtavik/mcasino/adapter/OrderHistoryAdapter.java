/*
 * Turns a list of order summaries into rows that show a formatted order date, a pluralized article
 * count and a total price in euros. Tapping a row hands the order and its id to
 * OrderHistoryFragment.onListItemClickCustom with the activity. Recycled views are reused, but the
 * text and click listener are set again on every bind.
 */
package fr.valtavik.mcasino.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import fr.valtavik.mcasino.R;
import fr.valtavik.mcasino.fragment.mcommerce.history.OrderHistoryFragment;
import fr.valtavik.mcasino.model.order.OrderShort;
import fr.valtavik.mcasino.utils.ToolBox;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class OrderHistoryAdapter extends BaseAdapter {

    private List<OrderShort> data;
    private Activity activity;
    private Context context;

    public OrderHistoryAdapter(Activity activity, List<OrderShort> data) {
        this.activity = activity;
        this.data = data;
        // Resources are read through the application context, while the activity is kept only to
        // pass on in the click handler.
        context = activity.getApplicationContext();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final OrderShort order = data.get(position);
        int nbArticles = order.getNombreArticles();
        String date = formatDate(order.getDateCommande());
        // The plural form is chosen for one article when the count is 0, while the number
        // formatted into the text stays 0.
        String quantity = context.getResources().getQuantityString(R.plurals.number_of_articles, nbArticles == 0 ? 1 : nbArticles, nbArticles);
        String price = ToolBox.getPrice(order.getMontantTotal());
        final String commande_id = order.getId();
        View view = convertView;
        if (view == null) {
            LayoutInflater mInflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = mInflater.inflate(R.layout.listviewcell_mcommerce_order_product, null);
        }
        TextView date_tv = (TextView) view.findViewById(R.id.mcommerce_order_history_listviewcell_txt_date);
        TextView qty_tv = (TextView) view.findViewById(R.id.mcommerce_order_history_listviewcell_txt_quantity);
        TextView price_tv = (TextView) view.findViewById(R.id.mcommerce_order_history_listviewcell_txt_price);
        date_tv.setText(date);
        qty_tv.setText(quantity);
        price_tv.setText(price + " " + context.getResources().getString(R.string.euro));

        View lyt = view.findViewById(R.id.mcommerce_order_history_listviewcell_lyt_main);
        // A new listener is attached on each bind, so a recycled row always opens the order it now
        // shows rather than the one it showed before.
        lyt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                OrderHistoryFragment.onListItemClickCustom(order, commande_id, activity);
            }
        });

        return view;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int pos) {
        return data.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    /**
     * Removes the "/Date(" prefix, then cuts the rest at the index returned by
     * ToolBox.getJsonDateMillisEnd and reads what remains as epoch milliseconds; the result uses
     * the default locale's month names, for example dd MMMM yyyy gives a form like "05 March
     * 2014". Input without digits before that index makes Long.valueOf throw
     * NumberFormatException.
     */
    public String formatDate(String jsonDate) {
        SimpleDateFormat formatDate = new SimpleDateFormat("dd MMMM yyyy");
        String dateString = jsonDate.replace("/Date(", "");
        int plus = ToolBox.getJsonDateMillisEnd(dateString);
        dateString = dateString.substring(0, plus);
        Date date = new Date(Long.valueOf(dateString));
        return formatDate.format(date);
    }
}
