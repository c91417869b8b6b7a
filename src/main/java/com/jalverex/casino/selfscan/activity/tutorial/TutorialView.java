/*
 * Shows a six-page swipeable tutorial with a row of six indicator images. onCreate builds one
 * TutorialPageFragment per index and wraps them in a TutorialPagerAdapter that also receives this
 * activity, which onPageSelected uses to light the current page's indicator. The exit handler,
 * whose button is shown only in debug mode, saves the session cart and the closing screen into the
 * framework singleton, notifies the delegate and finishes. Flurry sessions follow onStart and
 * onStop.
 */
package com.jalverex.casino.selfscan.activity.tutorial;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.flurry.android.FlurryAgent;
import com.jalverex.casino.selfscan.framework.CasinoSelfScanFrameworkInstance;
import com.jalverex.casino.selfscan.framework.ResourcesFinder;
import com.jalverex.casino.selfscan.models.Session;

import java.util.List;
import java.util.Vector;

import jalverex.casinoselfscanningframework.GlobalConfig;
import jalverex.casinoselfscanningframework.OnPageSelectedListener;
import jalverex.casinoselfscanningframework.TutorialPageFragment;
import jalverex.casinoselfscanningframework.TutorialPagerAdapter;

public class TutorialView extends FragmentActivity implements
		OnPageSelectedListener {

	private final String logTag = TutorialView.class.getName();

	// liste de pages
	private List pageList = null;

	// adapter
	private PagerAdapter pagerAdapter = null;

	private ImageView page1View;

	private ImageView page2View;

	private ImageView page3View;

	private ImageView page4View;

	private ImageView page5View;

	private ImageView page6View;

	/**
	 * Turning every indicator off first leaves exactly one on after a change: position 0 to 5
	 * lights page1View to page6View, so position 2 lights page3View, and any other value leaves
	 * all six off.
	 */
	@Override
	public final void onPageSelected(final int position) {

		page1View.setImageResource(ResourcesFinder.getResourceId(this.getApplicationContext().getPackageName(), "drawable", "kns_puce_demo_off"));
		page2View.setImageResource(ResourcesFinder.getResourceId(this.getApplicationContext().getPackageName(), "drawable", "kns_puce_demo_off"));
		page3View.setImageResource(ResourcesFinder.getResourceId(this.getApplicationContext().getPackageName(), "drawable", "kns_puce_demo_off"));
		page4View.setImageResource(ResourcesFinder.getResourceId(this.getApplicationContext().getPackageName(), "drawable", "kns_puce_demo_off"));
		page5View.setImageResource(ResourcesFinder.getResourceId(this.getApplicationContext().getPackageName(), "drawable", "kns_puce_demo_off"));
		page6View.setImageResource(ResourcesFinder.getResourceId(this.getApplicationContext().getPackageName(), "drawable", "kns_puce_demo_off"));

		switch (position) {
		case 0:
			page1View.setImageResource(ResourcesFinder.getResourceId(this.getApplicationContext().getPackageName(), "drawable", "kns_puce_demo_on"));
			break;
		case 1:
			page2View.setImageResource(ResourcesFinder.getResourceId(this.getApplicationContext().getPackageName(), "drawable", "kns_puce_demo_on"));
			break;
		case 2:
			page3View.setImageResource(ResourcesFinder.getResourceId(this.getApplicationContext().getPackageName(), "drawable", "kns_puce_demo_on"));
			break;
		case 3:
			page4View.setImageResource(ResourcesFinder.getResourceId(this.getApplicationContext().getPackageName(), "drawable", "kns_puce_demo_on"));
			break;
		case 4:
			page5View.setImageResource(ResourcesFinder.getResourceId(this.getApplicationContext().getPackageName(), "drawable", "kns_puce_demo_on"));
			break;
		case 5:
			page6View.setImageResource(ResourcesFinder.getResourceId(this.getApplicationContext().getPackageName(), "drawable", "kns_puce_demo_on"));
			break;

		default:
			break;
		}

	}

	/**
	 * The View parameter gives this the public void name(View) form Android uses for layout click
	 * handlers; it performs the standard back navigation.
	 */
	public void onBackPressed(final View v) {
		super.onBackPressed();
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(ResourcesFinder.getResourceId(this.getApplicationContext().getPackageName(), "layout", "kns_tutorial_view"));

		// The kns_tutorial_view layout needs ids page1 to page6, otherwise ResourcesFinder returns
		// 0 and the field stays null.
		page1View = (ImageView) this.findViewById(ResourcesFinder.getResourceId(this.getApplicationContext().getPackageName(), "id", "page1"));
		page2View = (ImageView) this.findViewById(ResourcesFinder.getResourceId(this.getApplicationContext().getPackageName(), "id", "page2"));
		page3View = (ImageView) this.findViewById(ResourcesFinder.getResourceId(this.getApplicationContext().getPackageName(), "id", "page3"));
		page4View = (ImageView) this.findViewById(ResourcesFinder.getResourceId(this.getApplicationContext().getPackageName(), "id", "page4"));
		page5View = (ImageView) this.findViewById(ResourcesFinder.getResourceId(this.getApplicationContext().getPackageName(), "id", "page5"));
		page6View = (ImageView) this.findViewById(ResourcesFinder.getResourceId(this.getApplicationContext().getPackageName(), "id", "page6"));

		final Button exitAppBt = (Button) this.findViewById(ResourcesFinder.getResourceId(this.getApplicationContext().getPackageName(), "id", "ui_exit_app_bt"));
		// startSession sets GlobalConfig.debugMode to true, so the button shows after such a start
		// unless the flag changes later.
		if (GlobalConfig.debugMode) {
			exitAppBt.setVisibility(View.VISIBLE);
		} else {
			exitAppBt.setVisibility(View.GONE);
		}

		// Must match the six indicator views and the cases 0 to 5 in onPageSelected.
		final int NUM_PAGES = 6;

		// on récupère la liste des pages
		pageList = new Vector();
		TutorialPageFragment page;
		for (int i = 0; i < NUM_PAGES; i++) {
			page = new TutorialPageFragment(this.getApplicationContext());
			page.pageIndex = i;
			pageList.add(page);
		}

		// on instancie l'adapter
		pagerAdapter = new TutorialPagerAdapter(super.getSupportFragmentManager(), pageList, this);

		// pager
		final ViewPager pager = (ViewPager) super.findViewById(ResourcesFinder.getResourceId(this.getApplicationContext().getPackageName(), "id", "pager"));

		// adapter du pager
		pager.setAdapter(pagerAdapter);

		// on commence la première page, par défaut
		pager.setCurrentItem(0);
	}

	/**
	 * Méthode qui permet de fermer le framework
	 * 
	 * @param v
	 *            la vue d'où elle est appelée
	 */
	public void onExitApplication(final View v) {
		// Order matters: setUserCart copies the product lists into a new Cart, closeFramework
		// writes CloseFramework=true and CloseFrameworkFrom="TutorialView" to FrameworkPref, and
		// continueSession later reads that name to reopen the tutorial with the stored
		// tutoFromClass; these calls need the context set by startSession.
		Log.i(logTag, "On quitte le framework !");

		// on sauvegarde le panier
		CasinoSelfScanFrameworkInstance.getInstance().setUserCart(Session.getInstance().getCart());

		// on ajoute qu'on vient de cette activite
		CasinoSelfScanFrameworkInstance.getInstance().closeFramework(TutorialView.class.getSimpleName());

		// on ajoute à quel classe pour revenir après le tuto
		CasinoSelfScanFrameworkInstance.getInstance().setTutorialClass(this.getIntent().getStringExtra("tutoFromClass"));
		// on ferme le framework
		CasinoSelfScanFrameworkInstance.getInstance().closeSessionByUser();
		// closeSessionByUser calls the delegate only when one is set and the session has a
		// transaction ID.
		this.finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Logged on every resume, so each return to this screen counts once.
		FlurryAgent.logEvent("Consultation  de la page du tutoriel");
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Paired with onEndSession in onStop so the analytics session spans the visible period.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}
	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

}
