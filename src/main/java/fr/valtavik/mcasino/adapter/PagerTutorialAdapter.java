/*
 * Serves a view pager of tutorial pages, each built in code as a layout holding one ImageView. A
 * page shows an image loaded from its URL when it has one, otherwise a drawable resource id, and
 * pages are removed from the container when the pager destroys them.
 */
package fr.valtavik.mcasino.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dalvalix.itframework.utils.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import fr.valtavik.mcasino.MCasinoApplication;
import fr.valtavik.mcasino.model.general.TutorialItem;

import java.util.ArrayList;

public class PagerTutorialAdapter extends PagerAdapter {

    private final String TAG = PagerTutorialAdapter.class.getSimpleName();

    private ArrayList<TutorialItem> tutorialArray;
    private Context                 mContext;
    private ImageLoader             imageLoader;


    public PagerTutorialAdapter(Context context, ArrayList<TutorialItem> teaserArray) {
        this.tutorialArray = teaserArray;
        this.mContext = context;
        this.imageLoader = MCasinoApplication.getImageLoader();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        LinearLayout layout = new LinearLayout(mContext);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        layout.setLayoutParams(params);

        ImageView img = new ImageView(mContext);
        img.setLayoutParams(params);
        img.setScaleType(ImageView.ScaleType.FIT_CENTER);

        layout.setId(position);

        // The URL takes precedence over the resource id; an item with neither an URL nor a
        // positive id gives a blank page.
        TutorialItem curTutorialItem = tutorialArray.get(position);
        // controle si une image est renseignee ici
        if (!StringUtils.isNullOrEmpty(curTutorialItem.getImgUrl())) {
            imageLoader.displayImage(curTutorialItem.getImgUrl(), img);
        } else {
            // on essaie de recuperer une resource id
            if (curTutorialItem.getImgResourceId() > 0) {
                img.setImageResource(curTutorialItem.getImgResourceId());
            }
        }

        layout.addView(img);
        // The layout is both added to the container and returned as the page key, which
        // isViewFromObject and destroyItem rely on.
        container.addView(layout);

        return layout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }


    @Override
    public int getCount() {
        return tutorialArray.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity comparison is enough because instantiateItem returns the page view itself as
        // its key.
        return view == object;
    }

}
