/*
 * Lists the user's addresses in the account screen and routes edit and delete actions to the
 * owning MyAccountInfoFragment. getView fills each row with the name, the address line, and the
 * city with its postal code. It titles the first row as the billing address and the others as
 * numbered delivery addresses. For editable addresses, the edit icon calls the fragment and the
 * delete icon opens a confirmation dialog. A null list is treated as empty.
 */
package fr.valtavik.mcasino.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import fr.valtavik.mcasino.R;
import fr.valtavik.mcasino.fragment.user.MyAccountInfoFragment;
import fr.valtavik.mcasino.model.user.AddressUser;
import fr.valtavik.mcasino.utils.ToolBox;

import java.util.List;

/**
 * Adapter de la liste des adresses de l'utilisateur
 */
public class MyAccountAddressListAdapter extends BaseAdapter {
    /**
     * The fragment's activity, used for inflation, strings and dialogs, and cast to Activity for
     * error display.
     */
    private Context mContext;
    private List<AddressUser> addressList;
    private MyAccountInfoFragment parentFragment;

    /**
     * The fragment must be a MyAccountInfoFragment, because it is cast to one, and it must be
     * attached so that getActivity returns its activity.
     */
    public MyAccountAddressListAdapter(Fragment frag, List<AddressUser> casinoAddressList) {
        this.mContext = frag.getActivity();
        this.addressList = casinoAddressList;
        this.parentFragment = (MyAccountInfoFragment) frag;
    }

    public int getCount() {
        return addressList == null ? 0 : addressList.size();
    }

    public AddressUser getItem(int position) {
        return addressList == null ? null : addressList.get(position);
    }

    /**
     * Converts the address id with Integer.valueOf, e.g. "42" gives 42; the result is -1 when the
     * list is null or the address has no id.
     */
    public long getItemId(int position) {
        return addressList == null
                || addressList.get(position).getId() == null ? -1 : Integer
                .valueOf(addressList.get(position).getId());
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        // Rows are inflated once and reused without a view holder, so each child view is looked up
        // again on every bind.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.parametres_casino_adresse, parent, false);
        }

        RelativeLayout layoutParameters = (RelativeLayout) convertView
                .findViewById(R.id.parametresCasino_lyt_main);

        final AddressUser curAddressUser = getItem(position);

        // A null list, an empty list or a null item collapses the row's main layout instead of
        // filling it.
        if (addressList == null || addressList.size() == 0 || curAddressUser == null) {
            layoutParameters.setVisibility(View.GONE);
        } else {
            layoutParameters.setVisibility(View.VISIBLE);

            TextView tv = (TextView) convertView.findViewById(R.id.parametresCasino_tv_lastname);
            tv.setText(curAddressUser.getLastName());

            tv = (TextView) convertView.findViewById(R.id.parametresCasino_tv_firstname);
            tv.setText(curAddressUser.getFirstName());

            tv = (TextView) convertView.findViewById(R.id.parametresCasino_tv_cpville);
            // Shows the city before the postal code, separated by a space.
            tv.setText(curAddressUser.getVille() + " " + curAddressUser.getCodePostale());

            tv = (TextView) convertView.findViewById(R.id.parametresCasino_tv_address);
            tv.setText(curAddressUser.getLine1());

            tv = (TextView) convertView.findViewById(R.id.parametresCasino_tv_header_title);

            String text;
            // Row 0 is titled as the billing address; other rows get the delivery address label
            // followed by a space and their position, e.g. position 2 ends in " 2".
            if (position == 0) {
                text = mContext.getString(R.string.adressefactu);
            } else {
                text = mContext.getString(R.string.adresse_livraison) + " " + position;
            }
            tv.setText(text);

            ImageView ivEdit = (ImageView) convertView.findViewById(R.id.address_iv_edit);
            ImageView ivDelete = (ImageView) convertView.findViewById(R.id.address_iv_delete);

            // Addresses of type 1 can't be edited or deleted; INVISIBLE keeps the icons' space, so
            // rows stay aligned.
            if (curAddressUser.getAddressType().intValue() == 1) {
                ivEdit.setVisibility(View.INVISIBLE);
                ivDelete.setVisibility(View.INVISIBLE);
            } else {
                ivEdit.setVisibility(View.VISIBLE);
                ivEdit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        parentFragment.editAddress(curAddressUser);
                    }
                });

                ivDelete.setVisibility(View.VISIBLE);
                ivDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Deletion goes through a cancelable yes/no dialog; the no button only
                        // dismisses it.
                        AlertDialog ad = new AlertDialog.Builder(mContext)
                                .setTitle(R.string.demande_suppression_adresse_livraison_title)
                                .setMessage(R.string.demande_suppression_adresse_livraison_message)
                                .setCancelable(true)
                                .setNegativeButton(android.R.string.no, null)
                                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (which == DialogInterface.BUTTON_POSITIVE) {
                                            // The fragment is given the row's address id; a
                                            // non-null return is an error message to display.
                                            String ret = parentFragment.deleteAddress((int) getItemId(position));

                                            if (ret != null) {
                                                ToolBox.displayStandardErrors((Activity) mContext, 0, ret);
                                            }
                                        }
                                    }

                                }).create();

                        ad.show();
                    }
                });
            }
        }
        return convertView;
    }

    /**
     * Replaces the list reference only; the list view shows the new data once notifyDataSetChanged
     * is called.
     */
    public void setAddressList(List<AddressUser> newList) {
        this.addressList = newList;
    }
}
