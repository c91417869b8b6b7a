/*
 * Supplies a custom info window for store locator map markers. One layout is inflated in the
 * constructor and reused for every marker. getInfoWindow writes the marker's title and snippet
 * into it and sets the button label from the StoreLocatorType chosen at construction. Because
 * getInfoWindow returns a view, the map uses it as the whole window, and getInfoContents would
 * only be asked when getInfoWindow returns null.
 */
package fr.valtavik.mcasino.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import fr.valtavik.mcasino.R;

public class MapInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

    private final View myContentsView;
    private Activity ctx;
    private StoreLocatorType type;

    /**
     * Chooses which action label the info window's button shows.
     */
    public enum StoreLocatorType {

        CHOOSE_FAVORITE_STORE,
        CHOOSE_MCOMMERCE_STORE,
        CHOOSE_STARTUP_FAVORITE_STORE
    }

    public MapInfoWindowAdapter(Activity ctx, StoreLocatorType type) {
        this.ctx = ctx;
        this.type = type;

        // Inflated with no parent, because the map measures and draws the returned view itself.
        myContentsView = ctx.getLayoutInflater().inflate(R.layout.infowindow_storelocator, null);
    }

    @Override
    public View getInfoContents(Marker arg0) {
        return null;
    }

    @Override
    public View getInfoWindow(Marker arg0) {
        TextView tvTitle = ((TextView) myContentsView.findViewById(R.id.title));
        tvTitle.setText(arg0.getTitle());
        TextView tvSnippet = ((TextView) myContentsView.findViewById(R.id.snippet));
        tvSnippet.setText(arg0.getSnippet());
        TextView tvButton = ((TextView) myContentsView.findViewById(R.id.button));

        // The label is set only while the activity exists and is not finishing; otherwise the
        // button keeps whatever text it had last.
        if (ctx != null && !ctx.isFinishing()) {

            switch (type) {

                case CHOOSE_FAVORITE_STORE: {
                    // Each label is its string resource converted to upper case with the default
                    // locale.
                    String styledText = ctx.getResources().getString(R.string.store_locator_infowindow_favorite_store).toUpperCase();
                    tvButton.setText(styledText);
                    break;
                }

                case CHOOSE_MCOMMERCE_STORE: {
                    String styledText = ctx.getResources().getString(R.string.store_locator_infowindow_mcommerce_store).toUpperCase();
                    tvButton.setText(styledText);
                    break;
                }

                case CHOOSE_STARTUP_FAVORITE_STORE: {
                    String styledText = ctx.getResources().getString(R.string.store_locator_infowindow_startup_favorite_store).toUpperCase();
                    tvButton.setText(styledText);
                    break;
                }

                // Any other value falls back to the startup favorite store label.
                default: {
                    String styledText = ctx.getResources().getString(R.string.store_locator_infowindow_startup_favorite_store).toUpperCase();
                    tvButton.setText(styledText);
                    break;
                }

            }
        }

        return myContentsView;
    }
}
