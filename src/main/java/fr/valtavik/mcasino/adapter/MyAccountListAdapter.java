/*
 * Backs a list of account actions in which each row is a clickable label whose view id is set to
 * its row position, so one shared click listener can look up the row's text and compare it with
 * the entries of the myaccount_list_items resource array. The first entry opens the fidelity
 * screen, the second sends an analytics event and opens user authentication for a result, the
 * third pushes the account info fragment, and the fourth asks for confirmation before logging out
 * and returning to the home screen. The hosting fragment must be attached to a
 * CasinoFragmentActivity, since every action goes through that activity.
 */
package fr.valtavik.mcasino.adapter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.evriza.capptain.android.sdk.CapptainAgent;

import fr.valtavik.mcasino.R;
import fr.valtavik.mcasino.activity.home.HomeScreenActivity;
import fr.valtavik.mcasino.activity.parent.CasinoFragmentActivity;
import fr.valtavik.mcasino.activity.user.UserAuthenticationActivity;
import fr.valtavik.mcasino.activity.user.fid.FidelityActivity;
import fr.valtavik.mcasino.fragment.user.LoginMCFragment;
import fr.valtavik.mcasino.fragment.user.MyAccountInfoFragment;

import java.util.Locale;

public class MyAccountListAdapter extends ArrayAdapter<String> {

    private static String TAG = MyAccountListAdapter.class.getSimpleName();
    /**
     * Holds the very array passed to the constructor; getCount and getItem read it directly, so
     * row positions are indexes into it.
     */
    private String[] items;
    private CasinoFragmentActivity parentActivity;
    private View.OnClickListener listener;


    public MyAccountListAdapter(Fragment frag, int textViewResourceId, String[] objects) {
        super(frag.getActivity(), textViewResourceId, objects);

        // Throws ClassCastException if the fragment's activity is not a CasinoFragmentActivity, so
        // the adapter can only be built while the fragment is attached to such an activity.
        parentActivity = (CasinoFragmentActivity) frag.getActivity();
        this.items = objects;
        // Created once and shared by every row; it tells rows apart only through the view id that
        // getView assigns.
        listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Matching is done on the displayed text against positions 0 to 3 of this array,
                // so the array needs at least four entries and must use the same strings as the
                // adapter items; text matching none of them does nothing.
                String[] myAccountItems = getContext().getResources().getStringArray(R.array.myaccount_list_items);
                // getView sets each label's id to its row position, so for the third row v.getId()
                // is 2 and getItem(2) returns that row's text.
                String item = getItem(v.getId());
                Fragment fragmentToStart = null;
                // Shadows the class TAG; only the account info branch sets it, and the fragment
                // switch at the end runs only when both it and fragmentToStart are set.
                String TAG = null;
                if (item.equals(myAccountItems[0])) {
                    Intent intent = new Intent(getContext(), FidelityActivity.class);
                    parentActivity.startActivityWithLoginSmiles(intent);

                }
                if (item.equals(myAccountItems[1])) {
                    CapptainAgent.getInstance(parentActivity).sendEvent("disconnect_fidelity", null);
                    Intent intent = new Intent(getContext(), UserAuthenticationActivity.class);

                    // The same code 1002 is sent both as an extra and as the request code, so it
                    // reaches the result handler as well as the started activity.
                    intent.putExtra("requestCode", 1002);
                    parentActivity.startActivityForResult(intent, 1002);

                }
                if (item.equals(myAccountItems[2])) {
                    fragmentToStart = new MyAccountInfoFragment();
                    TAG = MyAccountInfoFragment.TAG;
                }
                if (item.equals(myAccountItems[3])) {

                    AlertDialog alertDialog = new AlertDialog.Builder(getContext())
                            .setTitle(R.string.se_deconnecter)
                            .setMessage(R.string.disconnect_message)
                            .setCancelable(true)
                            .setNegativeButton(android.R.string.no, null)
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int which) {

                                    switch (which) {
                                        case DialogInterface.BUTTON_POSITIVE:
                                            // Logout runs before navigation; the home screen is
                                            // then started with FLAG_ACTIVITY_CLEAR_TOP and this
                                            // activity is finished, so back does not return to the
                                            // account screen.
                                            LoginMCFragment.logoutCasinoAccount(parentActivity);
                                            Toast.makeText(parentActivity, R.string.disconnect_success, Toast.LENGTH_SHORT).show();
                                            //Direction Home Screen
                                            Intent intent = new Intent(getContext(), HomeScreenActivity.class);
                                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            parentActivity.startActivity(intent);
                                            parentActivity.finish();

                                            break;
                                        default:
                                            break;
                                    }
                                }
                            }).create();
                    alertDialog.show();

                }

                if (fragmentToStart != null & TAG != null) {
                    parentActivity.setFragment(fragmentToStart, TAG, true);
                }
            }
        };
    }

    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public String getItem(int pos) {
        return items[pos];
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is not reused, so each row always
        // gets a fresh label and listener.
        View view = LayoutInflater.from(parentActivity).inflate(R.layout.listviewcell_nav_item, parent, false);
        TextView myAccountItemName = (TextView) view.findViewById(R.id.itemName);

        String itemName = getItem(position);
        // Labels are upper-cased with French locale rules, so the text on screen differs from the
        // array values that the click handler compares.
        myAccountItemName.setText(itemName.toUpperCase(Locale.FRANCE));
        myAccountItemName.setId(position);
        myAccountItemName.setOnClickListener(listener);
        return view;
    }
}
