/*
 * Shows a titled tutorial as pages in a ViewPager with a circle indicator. The tutorial data comes
 * from a constructor or from the serialized arguments that newInstance stores. onCreateView reads
 * the arguments when present, then fills the title and pager. The close button reports to an
 * OnSkipScreenListener, which is either the one passed in or the host activity.
 */
package fr.valtavik.mcasino.fragment.global;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.viewpagerindicator.CirclePageIndicator;

import fr.valtavik.mcasino.R;
import fr.valtavik.mcasino.adapter.PagerTutorialAdapter;
import fr.valtavik.mcasino.fragment.home.PagerContainer;
import fr.valtavik.mcasino.fragment.parent.CasinoFragment;
import fr.valtavik.mcasino.listener.OnSkipScreenListener;
import fr.valtavik.mcasino.model.general.TutorialArray;
import fr.valtavik.mcasino.model.general.TutorialItem;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Classe pour le tutorial
 */
@SuppressLint("ValidFragment")
public class TutorialFragment extends CasinoFragment {

    ImageButton closeBtn;
    TextView tvTitle;
    TutorialArray tutorialArray;

    // -- Keys
    public static String TAG = TutorialFragment.class.getSimpleName();
    /**
     * Bundle key for the serialized TutorialArray; written by newInstance and read back in
     * onCreateView.
     */
    public static String KEY_ARG_TUTORIAL_ARRAY = "KEY_ARG_TUTORIAL_ARRAY";

    private PagerContainer tutorialPagerContainer;

    OnSkipScreenListener mListener;


    /**
     * Creates a new fragment and stores the tutorial array in its arguments
     *
     * @param tutoArray
     * @return
     */
    public static TutorialFragment newInstance(TutorialArray tutoArray) {
        // The no-argument constructor leaves mListener null, so an instance made here uses the
        // host activity as listener when it implements OnSkipScreenListener.
        Log.v(TAG, "newInstance: TutorialFragment");
        TutorialFragment tutorialFragment = new TutorialFragment();
        // A freshly constructed fragment has no arguments yet, so a new Bundle is made in that
        // case.
        Bundle arguments = tutorialFragment.getArguments();

        if (arguments == null) {
            arguments = new Bundle();
        }

        arguments.putSerializable(KEY_ARG_TUTORIAL_ARRAY, tutoArray);

        tutorialFragment.setArguments(arguments);

        return tutorialFragment;
    }

    public TutorialFragment() {

    }

    /**
     * The array and listener are kept only in fields, not in arguments, so onCreateView uses them
     * only when getArguments() returns null.
     */
    public TutorialFragment(Activity a, TutorialArray tutoArray, OnSkipScreenListener listener) {
        super();
        this.tutorialArray = tutoArray;
        mListener = listener;
    }

    public TutorialFragment(TutorialArray tutoArray, OnSkipScreenListener listener) {
        super();
        this.tutorialArray = tutoArray;
        mListener = listener;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_global_tutorial, null);

        tvTitle = (TextView) rootView.findViewById(R.id.tutorial_tv_title);

        closeBtn = (ImageButton) rootView.findViewById(R.id.tutorial_ibt_close);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Falls back to the host activity if mListener was never set, as with instances
                // made by newInstance or the empty constructor.
                if (mListener == null && getActivity() instanceof OnSkipScreenListener) {
                    mListener = (OnSkipScreenListener) getActivity();
                }
                if (mListener != null) {
                    mListener.onSkipScreenClickListener();
                }
            }
        });

        // When arguments exist, their array replaces any array given to a constructor, even if the
        // stored value is null.
        if (getArguments() != null) {
            tutorialArray = (TutorialArray) getArguments().getSerializable(KEY_ARG_TUTORIAL_ARRAY);
        }

        tutorialPagerContainer = (PagerContainer) rootView.findViewById(R.id.tutorialPagerContainer);

        // Without a tutorial array, the pager gets no adapter and the title keeps its layout text.
        if (tutorialArray != null) {
            // The list returned by getTutorialArray must be an ArrayList at runtime, or this cast
            // throws ClassCastException.
            initTutorialHorizontalScrollView((ArrayList) tutorialArray.getTutorialArray());
            // Upper-cased with French locale rules, so a title such as "étapes" becomes "ÉTAPES".
            tvTitle.setText(tutorialArray.getTitle().toUpperCase(Locale.FRANCE));
        }

        return rootView;
    }

    protected void initTutorialHorizontalScrollView(ArrayList<TutorialItem> largeGalleryItemList) {
        // Pager and Indicators for largeGallery
        final ViewPager pager = tutorialPagerContainer.getViewPager();
        final CirclePageIndicator indicator = tutorialPagerContainer.getIndicator();
        PagerTutorialAdapter pagerAdapter = new PagerTutorialAdapter(getActivity(), largeGalleryItemList);
        pager.setAdapter(pagerAdapter);
        // ViewPager page margins are in pixels, so this gap is 10 px on every screen density.
        pager.setPageMargin(10);

        // Must run after setAdapter, because the indicator reads its page count from the pager's
        // adapter.
        indicator.setViewPager(pager);
    }


}
