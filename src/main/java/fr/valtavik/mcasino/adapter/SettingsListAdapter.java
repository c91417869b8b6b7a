/*
 * Builds the settings menu from a string array, each row an upper-cased label that opens the
 * matching screen when clicked. One shared click listener gets the row's position from the id that
 * getView gives the TextView. It compares the item text with the R.array.about_list_items entries
 * to choose between a tutorial, a bundled legal page, a payment terms web page, a customer-service
 * screen, or a card-disconnect confirmation. The chosen fragment is pushed through the parent
 * activity's setFragment. getCount hides the last entry while PreferenceHelper reports no card
 * stored.
 */
package fr.valtavik.mcasino.adapter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.evriza.capptain.android.sdk.CapptainAgent;

import fr.valtavik.mcasino.R;
import fr.valtavik.mcasino.activity.parent.CasinoFragmentActivity;
import fr.valtavik.mcasino.fragment.global.TutorialFragment;
import fr.valtavik.mcasino.fragment.parent.CasinoFragment;
import fr.valtavik.mcasino.fragment.parent.CasinoWebViewFragment;
import fr.valtavik.mcasino.fragment.settings.CallClientServiceFragment;
import fr.valtavik.mcasino.listener.OnSkipScreenListener;
import fr.valtavik.mcasino.model.general.TutorialArray;
import fr.valtavik.mcasino.utils.PreferenceHelper;
import fr.valtavik.mcasino.utils.ToolBox;

import java.util.Locale;

public class SettingsListAdapter extends ArrayAdapter<String>{

    public static String TAG = SettingsListAdapter.class.getSimpleName();


    private CasinoFragmentActivity parentActivity;
    private View.OnClickListener listener;

    private String[] items;


    @Override
    public int getCount() {
        // For example, with five items and no card stored, getCount is 4, so the item at position
        // 4 is never shown.
        if (PreferenceHelper.checkSmilesCardIsStored()) {
            return items.length;
        } else {
            return items.length - 1;
        }
    }

    @Override
    public String getItem(int pos) {
        return items[pos];
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    /**
     * The fragment's activity must be a CasinoFragmentActivity, because it is cast here for
     * setFragment and onBackPressed.
     */
    public SettingsListAdapter(final Fragment frag, int textViewResourceId, String[] items) {

        super(frag.getActivity(), textViewResourceId, items);
        this.parentActivity = (CasinoFragmentActivity) frag.getActivity();
        this.items = items;

        this.listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Matching is by label text, so the items passed in must use the same strings as
                // about_list_items. An item that matches none leaves fragmentToStart null, and the
                // click opens nothing.
                String[] settingsItems = getContext().getResources().getStringArray(R.array.about_list_items);
                CasinoFragment fragmentToStart = null;
                String TAG = null;
                // The view id was set to the row position in getView, so it indexes straight into
                // items.
                String item = getItem(v.getId());

                if (item.equals(settingsItems[0])) {
                    fragmentToStart = new TutorialFragment(parentActivity,
                            TutorialArray.getAppTutorial(ToolBox.isTabletLandscape(getContext())),
                            new OnSkipScreenListener() {
                                @Override
                                public void onSkipScreenClickListener() {
                                    // Skipping the tutorial pops it off the back stack.
                                    parentActivity.onBackPressed();
                                }
                            });
                    fragmentToStart.setHideActionBar(true);
                    fragmentToStart.mCapptainFragmentName = "App_Tutorial";
                    TAG = TutorialFragment.TAG;
                }
                else if (item.equals(settingsItems[1])) {
                    fragmentToStart = new CasinoWebViewFragment("file:///android_asset/legal.html", item);
                    TAG = item;
                    fragmentToStart.mCapptainFragmentName = "Disclaimer";
                }
                else if (item.equals(settingsItems[2])) {
                    String url = parentActivity.getString(R.string.url_mes_courses_paiement_cgu);
                    fragmentToStart = new CasinoWebViewFragment(url, "CGV shop.example");
                    fragmentToStart.mCapptainFragmentName = "Param_MCC_CGV";
                    TAG = item;
                }
                else if(item.equals(settingsItems[3])) {
                    fragmentToStart = new CallClientServiceFragment();
                    TAG = CallClientServiceFragment.TAG;

                } else if(item.equals(settingsItems[4])) {

                    // This entry opens a confirmation dialog instead of a fragment.
                    // fragmentToStart stays null, so the push below is skipped.
                    AlertDialog alertDialog = new AlertDialog.Builder(
                            getContext())
                            .setTitle(R.string.attention)
                            .setMessage(R.string.disconnect_fid_message)
                            .setCancelable(true)
                            .setNegativeButton(android.R.string.no, null)
                            .setPositiveButton(android.R.string.yes,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                            if (which == DialogInterface.BUTTON_POSITIVE) {

                                                CapptainAgent.getInstance(parentActivity)
                                                        .sendEvent("disconnect_fidelity", null);

                                                //Erase smiles card preference
                                                PreferenceHelper.setSmilesPreferences(null, null);

                                                // Once the card preferences are cleared, getCount
                                                // drops the last row, and notifyDataSetChanged makes
                                                // the list redraw with the shorter count.
                                                notifyDataSetChanged();
                                                Toast.makeText(parentActivity, R.string.disconnect_fid_success, Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    }).create();
                    alertDialog.show();
                }

                // Each branch that builds a fragment also sets a tag, so only the dialog branch
                // and unmatched items skip the push.
                if (fragmentToStart != null && TAG != null) {
                    parentActivity.setFragment(fragmentToStart, TAG, true);
                }
            }
        };

    }

    @Override
    public View getView(int position, android.view.View convertView, android.view.ViewGroup parent) {

        // A fresh row is inflated on every call and convertView is ignored, so the id and listener
        // are always set on a new view.
        View view = LayoutInflater.from(parentActivity)
                .inflate(R.layout.listviewcell_nav_item, null);
        TextView settingsItemName = (TextView) view.findViewById(R.id.itemName);
        String itemName = this.getItem(position);
        settingsItemName.setText(itemName.toUpperCase(Locale.FRANCE));
        settingsItemName.setId(position);
        settingsItemName.setOnClickListener(listener);
        return view;
    }
}
