/*
 * Shows a home-screen card for the user's favorite store. onCreate reads the store from
 * preferences and onCreateView binds the views. onActivityCreated fills in the photo, name,
 * address, today's opening hours and service list. A click on the card opens the store detail
 * screen with the store id, and the button opens the m-commerce screen; each first sends a
 * tracking event. With no saved favorite store, the views keep their layout content and have no
 * click listeners.
 */
package fr.valtavik.mcasino.fragment.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvalix.itframework.utils.StringUtils;
import com.evriza.capptain.android.sdk.CapptainAgent;

import fr.valtavik.mcasino.MCasinoApplication;
import fr.valtavik.mcasino.R;
import fr.valtavik.mcasino.activity.mcommerce.MCommerceActivity;
import fr.valtavik.mcasino.activity.parent.CasinoFragmentActivity;
import fr.valtavik.mcasino.activity.storelocator.StoreLocatorDetailActivity;
import fr.valtavik.mcasino.fragment.parent.CasinoFragment;
import fr.valtavik.mcasino.model.store.Store;
import fr.valtavik.mcasino.model.store.extension.Service;
import fr.valtavik.mcasino.utils.PreferenceHelper;

import java.util.Calendar;

public class HomeScreenCSHFragment extends CasinoFragment implements
        View.OnClickListener {

    public static final String TAG = HomeScreenCSHFragment.class
            .getSimpleName();

    private View mStoreDetailLayout;
    private ImageView mStoreDetailIvPhoto;
    private TextView mStoreDetailTvName;
    private TextView mStoreDetailTvAddress;
    private TextView mStoreDetailTvOpen;
    private Button mStoreDetailBtnGoToMCommerce;

    private LinearLayout mLtServices;

    /**
     * Loaded once in onCreate; null when no favorite store is saved, which makes showFavoriteStore
     * do nothing.
     */
    private Store mFavoriteStoreObject;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // init capptain
        this.mCapptainFragmentName = "CS_Home";

        // récupere dans les prefs le store favorite
        mFavoriteStoreObject = PreferenceHelper.getFavoriteStoreObject();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflated with a null parent, so the root's XML layout parameters are not resolved
        // against the container.
        View rootView = inflater.inflate(R.layout.fragment_home_screen_csh,
                null);

        mStoreDetailLayout = (View) rootView
                .findViewById(R.id.home_csh_storedetail_rlt_store);
        mStoreDetailIvPhoto = (ImageView) rootView
                .findViewById(R.id.home_csh_storedetail_iv_photo);
        mStoreDetailTvName = (TextView) rootView
                .findViewById(R.id.home_csh_storedetail_tb_name);
        mStoreDetailTvAddress = (TextView) rootView
                .findViewById(R.id.home_csh_storedetail_tb_address);
        mStoreDetailTvOpen = (TextView) rootView
                .findViewById(R.id.home_csh_storedetail_tb_open);
        mStoreDetailBtnGoToMCommerce = (Button) rootView
                .findViewById(R.id.home_csh_plus_btn_mcommerce);

        mLtServices = (LinearLayout) rootView
                .findViewById(R.id.home_csh_services_gallery_itemcontainer);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Filled here rather than in onCreateView because the service list is built with
        // getActivity() as its context.
        showFavoriteStore();
    }

    private void showFavoriteStore() {

        // Every view update and listener below depends on this check; a missing store leaves the
        // card untouched and unclickable.
        if (mFavoriteStoreObject != null) {
            // -----------------------------------------
            // Photo
            // -----------------------------------------
            if (!StringUtils.isNullOrEmpty(mFavoriteStoreObject.get_PhotoUrl())) {
                // The check above uses the raw photo path, while the image is loaded from the
                // absolute URL that the store builds with the app resources.
                MCasinoApplication.getImageLoader().displayImage(
                        mFavoriteStoreObject.getPhotoAbsoluteUrl(getResources()),
                        mStoreDetailIvPhoto);
            } else {
                // Hidden rather than left empty, so a store without a photo takes up no space for
                // it.
                mStoreDetailIvPhoto.setVisibility(View.GONE);
            }

            // -----------------------------------------
            // Nom du magasin
            // -----------------------------------------
            mStoreDetailTvName.setText(mFavoriteStoreObject.get_Name());

            // -----------------------------------------
            // Adresse du magasin
            // -----------------------------------------
            mStoreDetailTvAddress.setText(mFavoriteStoreObject.get_Adresse()
                    .toString());

            // -----------------------------------------
            // Horaire d'ouverture du jour
            // -----------------------------------------
            mStoreDetailTvOpen.setText(getHoraireOuverture());

            // -----------------------------------------
            // Les services
            // -----------------------------------------
            mLtServices.removeAllViews();
            // The container is emptied just above, so a second call does not add the same services
            // twice.
            Service.addServiceListToLinearLayout(getActivity(),
                    mFavoriteStoreObject.get_Services(), mLtServices, true);

            // -----------------------------------------
            // Click
            // -----------------------------------------
            mStoreDetailLayout.setOnClickListener(this);
            // Both views share one listener; onClick tells them apart by reference.
            mStoreDetailBtnGoToMCommerce.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == this.mStoreDetailBtnGoToMCommerce) {

            // ---- CAPPTAIN
            CapptainAgent.getInstance(getActivity()).sendEvent(
                    "cs_click_home_mcommerce", null);

            // The host activity must be a CasinoFragmentActivity or the cast throws; it starts the
            // intent through startActivityWithMCommerce, not startActivity.
            Intent goToMCommerce = new Intent(getApplicationContext(),
                    MCommerceActivity.class);
            ((CasinoFragmentActivity) getActivity())
                    .startActivityWithMCommerce(goToMCommerce);

        } else if (v == this.mStoreDetailLayout) {
            // ---- CAPPTAIN
            CapptainAgent.getInstance(getActivity()).sendEvent(
                    "cs_click_home_store", null);

            // The detail screen gets the favorite store's id in the extras under the key "_Id".
            Intent intent = new Intent(getApplicationContext(),
                    StoreLocatorDetailActivity.class);
            Bundle b = new Bundle();
            b.putString("_Id",
                    mFavoriteStoreObject.get_Id());
            intent.putExtras(b);
            startActivity(intent);
        }
    }

    private String getHoraireOuverture() {
        // Calendar.getInstance uses the device's default time zone, so "today" is the local day.
        Calendar calendar = Calendar.getInstance();
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);

        String horaireOuverture;

        // DAY_OF_WEEK runs from SUNDAY (1) to SATURDAY (7); on a Wednesday it is 4 and the
        // Mercredi hours are chosen.
        switch (dayOfWeek) {
            case Calendar.MONDAY:
                horaireOuverture = mFavoriteStoreObject
                        .get_HoraireOuvertureLundi();
                break;
            case Calendar.TUESDAY:
                horaireOuverture = mFavoriteStoreObject
                        .get_HoraireOuvertureMardi();
                break;
            case Calendar.WEDNESDAY:
                horaireOuverture = mFavoriteStoreObject
                        .get_HoraireOuvertureMercredi();
                break;
            case Calendar.THURSDAY:
                horaireOuverture = mFavoriteStoreObject
                        .get_HoraireOuvertureJeudi();
                break;
            case Calendar.FRIDAY:
                horaireOuverture = mFavoriteStoreObject
                        .get_HoraireOuvertureVendredi();
                break;
            case Calendar.SATURDAY:
                horaireOuverture = mFavoriteStoreObject
                        .get_HoraireOuvertureSamedi();
                break;
            case Calendar.SUNDAY:
                horaireOuverture = mFavoriteStoreObject
                        .get_HoraireOuvertureDimanche();
                break;
            // Falls back to the closed label if the day matches none of the cases above.
            default:
                horaireOuverture = getApplicationContext().getResources()
                        .getString(R.string.ferme);
        }

        // A missing or empty hours string for the day also shows the closed label; for example, a
        // store with no Sunday hours reads as closed on Sunday.
        if (StringUtils.isNullOrEmpty(horaireOuverture)) {
            horaireOuverture = getApplicationContext().getResources().getString(
                    R.string.ferme);
        }

        return horaireOuverture;
    }
}
