/*
 * Serves a view pager of news teasers, building each page in code as a layout that wraps one
 * ImageView filled by the shared image loader from the teaser's image URL. Each page stores its
 * TeaserItem as its tag, and the static click listener reads that tag to send an analytics event
 * and open the teaser's subject URL in a web view fragment on the hosting CasinoFragmentActivity.
 * Each instantiation also resizes the pager container to the screen width at a fixed aspect ratio.
 */
package fr.valtavik.mcasino.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.evriza.capptain.android.sdk.CapptainAgent;

import fr.valtavik.mcasino.MCasinoApplication;
import fr.valtavik.mcasino.R;
import fr.valtavik.mcasino.activity.parent.CasinoFragmentActivity;
import fr.valtavik.mcasino.fragment.parent.CasinoWebViewFragment;
import fr.valtavik.mcasino.model.store.TeaserItem;
import fr.valtavik.mcasino.utils.ToolBox;

import java.util.List;

public class PagerNewsFeedAdapter extends PagerAdapter {

    private final String TAG = PagerNewsFeedAdapter.class.getSimpleName();

    private List<TeaserItem> teaserArray;
    private Context mContext;
    private ImageLoader imageLoader;

    /**
     * These two values give only the width to height ratio used for the page height; the pixel
     * values themselves are not used as sizes.
     */
    private static final float FIXED_WIDTH = 477;
    private static final float FIXED_HEIGHT = 232;

    public PagerNewsFeedAdapter(Context context, List<TeaserItem> teaserArray) {
        this.teaserArray = teaserArray;
        this.mContext = context;
        this.imageLoader = MCasinoApplication.getImageLoader();
    }

    /**
     * @param container un conteneur
     * @param position  une position
     * @return un objet
     * DESC: Renvoie un layout contenant l'image du teaser à la position donnée, ajouté au conteneur
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        TeaserItem curTeaserItem = teaserArray.get(position);

        //Code pour créer une view de taille max du device
        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();

        //Largeur
        float width = metrics.widthPixels;


        LinearLayout layout = new LinearLayout(mContext);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        layout.setLayoutParams(params);

        ImageView img = new ImageView(mContext);
        img.setLayoutParams(params);
        // Alpha 00 makes this fully transparent whatever the RGB part.
        int white = Color.parseColor("#00FFFFFF");
        img.setBackgroundColor(white); // Couleur transparente
        img.setScaleType(ImageView.ScaleType.FIT_CENTER);



        // Height follows the width at a ratio of 232 to 477: on a screen 1080 pixels wide, 1080 *
        // 232 / 477 is about 525.28, and ceil gives 526.
        int newHeight = (int)Math.ceil((width*FIXED_HEIGHT/FIXED_WIDTH));
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams((int) width, newHeight);

        // The container is resized on every page creation, always to the same full width and
        // derived height, so the pager height tracks the screen width.
        container.setLayoutParams(lp);

        layout.setOnClickListener(getOnTeaserClickListener(mContext));
        // The click listener reads the teaser back from this tag, so the tag must hold the
        // TeaserItem for the page.
        layout.setTag(curTeaserItem);
        layout.setId(position);

        if(curTeaserItem!=null && !TextUtils.isEmpty(curTeaserItem.getImgUrl())){
            // Html.fromHtml decodes HTML entities in the stored URL, and trim removes spaces at
            // either end, before loading; when the teaser or its URL is missing, the image stays
            // empty.
            String baseUrl = Html.fromHtml(curTeaserItem.getImgUrl()).toString();
            String urlClean = baseUrl.trim();
            imageLoader.displayImage(urlClean,img);
        }

        layout.addView(img);
        container.addView(layout);

        return layout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return teaserArray.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }


    /**
     * Static so other screens can reuse it on any view tagged with a TeaserItem; the context given
     * must be a CasinoFragmentActivity, since it is cast when navigating.
     */
    public static View.OnClickListener getOnTeaserClickListener(final Context context){
        return new View.OnClickListener() {

            Context mContext = context;

            @Override
            public void onClick(View v) {

                Bundle params = new Bundle();

                TeaserItem curTeaserItem = (TeaserItem)v.getTag();
                params.putInt("id_news", curTeaserItem.getId());
                CapptainAgent.getInstance(mContext).sendEvent("click_home_news", params);

                String urlMobile = curTeaserItem.getSubjectUrl();
                CasinoWebViewFragment fragmentToStart = new CasinoWebViewFragment(urlMobile, mContext.getResources().getString(R.string.home_news));
                fragmentToStart.setHideActionBar(true);
                fragmentToStart.mCapptainFragmentBundle = params;
                fragmentToStart.mCapptainFragmentName = "home_news";

                String TAG = CasinoWebViewFragment.TAG;
                // The analytics event is sent on every tap, but navigation happens only when the
                // subject URL is non-empty and is not the literal text NULL in any case; otherwise
                // the fragment is built and dropped.
                if (fragmentToStart != null && TAG != null && ToolBox.isNotNullOrEmpty(urlMobile) && !urlMobile.equalsIgnoreCase("NULL")) {
                    ((CasinoFragmentActivity) mContext).setFragment(fragmentToStart, TAG, true);
                }
            }
        };
    }
}
