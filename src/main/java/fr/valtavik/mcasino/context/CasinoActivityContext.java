/*
 * Per-activity helper that holds one Activity and implements ICasinoContext. On create and on
 * resume it registers the activity as the application's current one. On resume it also asks the
 * SyncBasket service for the basket, but only in the isMCC app, with a saved store, for
 * HomeScreenActivity or MCommerceActivity. Each basket edit sends a sync request (except in the
 * shopping app), fires a tracking event, changes the shared LocalBasket singleton straight away,
 * then refreshes the action-bar badge. mBasketView is the badge and animation target, and methods
 * that use it skip that work while it is null.
 */
package fr.valtavik.mcasino.context;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evriza.capptain.android.sdk.CapptainAgent;

import fr.valtavik.mcasino.MCasinoApplication;
import fr.valtavik.mcasino.R;
import fr.valtavik.mcasino.activity.home.HomeScreenActivity;
import fr.valtavik.mcasino.activity.mcommerce.MCommerceActivity;
import fr.valtavik.mcasino.activity.parent.CasinoFragmentActivity;
import fr.valtavik.mcasino.activity.parent.ICasinoActivity;
import fr.valtavik.mcasino.model.EcommerceBasket;
import fr.valtavik.mcasino.model.EcommerceBasketShopping;
import fr.valtavik.mcasino.model.LocalBasket;
import fr.valtavik.mcasino.model.basket.Basket;
import fr.valtavik.mcasino.model.basket.BasketLineItem;
import fr.valtavik.mcasino.model.product.ProductShort;
import fr.valtavik.mcasino.model.user.User;
import fr.valtavik.mcasino.sync.SyncBasket;
import fr.valtavik.mcasino.task.CasinoWsAsyncTask;
import fr.valtavik.mcasino.utils.PreferenceHelper;
import fr.valtavik.mcasino.utils.ToolBox;

@SuppressLint("NewApi")
public class CasinoActivityContext implements ICasinoContext {

	private static final String TAG = CasinoActivityContext.class
			.getSimpleName();
	/**
	 * The owning activity, used as the Context for services, menus and animations, and as the
	 * source of the MCasinoApplication.
	 */
	private Activity m_activity;
	private boolean mIsBasketServiceActivated = false;
	/**
	 * Action view of the basket menu item, which holds the notif_count badge and is the animation
	 * target. It stays null until onCreateOptionsMenu or setmBasketView sets it.
	 */
	private View mBasketView;
	/**
	 * Optional callback run from onStop; while it is null, onStop does nothing.
	 */
	StopListener mStopListener;
	/**
	 * Set true by playAddBasketAnim for ProductListFragment in portrait. The product updateBasket
	 * skips its own add animation while this is true, then clears it after any update that has an
	 * image.
	 */
	private boolean launchAnimationBasket=false;

	public CasinoActivityContext(Activity activity) {
		this.m_activity = activity;
	}

	/**
	 * These three checks read the application's static state, not the held activity.
	 */
	public boolean isActivityShopping() {
		return MCasinoApplication.isCasinoShopping();
	}

	public boolean isActivityMesCourses() {
		return MCasinoApplication.isMCC();
	}

	public boolean isActivityMCasino() {
		return MCasinoApplication.isMCasino();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Delegates with layout -1; the two-argument version ignores the layout value.
		onCreate(savedInstanceState, -1);
	}

	@Override
	public void onCreate(Bundle savedInstanceState, int layout) {
		// The cast only holds if the activity's application context is an MCasinoApplication; any
		// other type throws ClassCastException.
		MCasinoApplication app = (MCasinoApplication) m_activity
				.getApplicationContext();
		app.setCurrentActivity(m_activity);
	}

	/**
	 * Neither toolbar setter does anything in this class.
	 */
	public void setToolbarTitle(int idStringTitle) {

	}

	public void setToolbarBackground(int idDrawableBackground) {

	}

	@Override
	public void showWait(boolean show, long key) {

	}

	@Override
	public void onStart() {

	}

	@Override
	public void onResume() {
		/* Update current activity */
		MCasinoApplication app = (MCasinoApplication) m_activity
				.getApplicationContext();
		// Set again on resume so the application's current activity points back to this one after
		// another activity has been in front.
		app.setCurrentActivity(m_activity);

		// The saved m-commerce store id gates the fetch below; a null or empty id skips all of it.
		String storeID = PreferenceHelper.getStoreMCommerce();

		if (MCasinoApplication.isMCC() && ToolBox.isNotNullOrEmpty(storeID)) {
			// Get basket (via sync service) if mesCourses is the current app
			// and a store has been selected
			if (m_activity instanceof HomeScreenActivity
					|| m_activity instanceof MCommerceActivity) {
				// Only if a user is stored
				if(PreferenceHelper.checkUserIsStored())
				{
					// The fetch needs the stored user's application types to contain
					// MesCoursesCasinoSAP. Without it nothing happens, not even the badge refresh.
					User user= PreferenceHelper.getUser();
					if(user.getApplicationTypes().contains("MesCoursesCasinoSAP") || user.getApplicationTypes().contains("MesCoursesCasinoSAP") )
					{
						// This only starts the service, so the badge refresh right after it shows
						// LocalBasket as it stands before any sync result arrives.
						getBasketViaService();
						// Update shopping cart icon
						if (mBasketView != null)
							updatePersistentBasket();
					}
				} else{
					// With no stored user, the saved store object is set to null instead of
					// fetching.
					PreferenceHelper.setStoreMCommerceObject(null);
				}
					
			}

		}
	}

	@Override
	public void onStop() {
		if (mStopListener != null) {
			mStopListener.onStop();
		}
	}

	@Override
	public void onPause() {
		if (mIsBasketServiceActivated) {
		}
	}

	/**
	 * Only one listener is kept; a later call replaces the earlier one.
	 */
	public void setOnStopListener(StopListener listener) {
		this.mStopListener = listener;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only request code 1001 is handled; every other code is ignored.
		switch (requestCode) {
		case 1001:
			// getLongExtra returns the default 0 when the extra is absent, so both a missing and a
			// zero taskToRelaunch mean there is nothing to resume.
			if (data != null
					&& data.getLongExtra(
							"taskToRelaunch",
							0) != 0) {
				MCasinoApplication appContext = (MCasinoApplication) m_activity
						.getApplicationContext();

				Long key = data
						.getLongExtra(
								"taskToRelaunch",
								0);
				// Looks up the task the application holds under that key. It is relaunched only if
				// found and the result is not RESULT_CANCELED. For example, key 42 with RESULT_OK
				// re-runs the task, while a cancel leaves it waiting.
				CasinoWsAsyncTask task = appContext
						.getTaskWaitingForLoggedIn(key);
				if (task != null && resultCode != Activity.RESULT_CANCELED)
					task.reLaunch();
			}
			break;
		}
	}

	/**
	 * Gets casino activity context.
	 * 
	 * @param m_ctx
	 *            the activity context.
	 * @return null if context is not a casino context, else its CasinoActivityContext
	 */
	public static CasinoActivityContext getCasinoActivityContext(Activity m_ctx) {
		return (m_ctx instanceof ICasinoActivity) ? ((ICasinoActivity) m_ctx)
				.getCasinoActivityContext() : null;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Only a CasinoFragmentActivity gets the menu. For any other activity the method returns
		// false and mBasketView is left as it was.
		if (m_activity instanceof CasinoFragmentActivity) {
			// Add the menu items to the actionbar
			m_activity.getMenuInflater().inflate(R.menu.mcasino_app, menu);

			// Set up the layout of the basket action view

			MenuItem item = menu.findItem(R.id.action_basket);

			// Swaps in the actionbar_basket_button layout and keeps it as mBasketView for
			// updatePersistentBasket and the animations.
			MenuItemCompat.setActionView(item, R.layout.actionbar_basket_button);

			mBasketView = MenuItemCompat.getActionView(item);

			// The cast expects LinearLayout params on the action view; the vertical margins are
			// then zeroed.
			LinearLayout.LayoutParams iconLp = (LinearLayout.LayoutParams) mBasketView
					.getLayoutParams();

			iconLp.bottomMargin = 0;
			iconLp.topMargin = 0;
			mBasketView.setLayoutParams(iconLp);

			// The CasinoShopping application type gets the pink background; every other type gets
			// the default one.
			if (MCasinoApplication.getApplicationType().equals(
					"CasinoShopping"))
				mBasketView
						.setBackgroundResource(R.drawable.background_button_pink);
			else
				mBasketView.setBackgroundResource(R.drawable.background_button);

			// Fills the badge right away so the first menu shows the current count.
			updatePersistentBasket();

			return true;
		} else {
			return false;
		}

	}

	
	/**
	 * Overload taking a MenuItem; it is not part of ICasinoContext and always returns true.
	 */
	public boolean onCreateOptionsMenu(MenuItem item) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returns false, reporting no item as consumed.
		return false;
	}


	public void getBasketViaService()
	{
		// In the shopping app nothing is requested. Elsewhere SyncBasket gets a sync request, and
		// its result never comes back through this method.
		if (!isActivityShopping()) {
			Intent intent = new Intent(m_activity, SyncBasket.class);
			intent.setAction("fr.valtavik.mcasino.ACTION_SYNCBASKET_REQUEST");
			m_activity.startService(intent);
		}
	}

	// Caution, this only asks the sync service to update the product. basket
	// is not updated immediately
	public void updateBasket(String productID, int qty) {
		// The service receives the product id and qty exactly as the caller passed them, sign
		// included.
		Intent intent = new Intent(m_activity, SyncBasket.class);
		intent.setAction("fr.valtavik.mcasino.ACTION_UPDATE_PRODUCT");
		intent.putExtra("fr.valtavik.mcasino.INTENT_ARG_PRODUCT_ID", productID);
		intent.putExtra("fr.valtavik.mcasino.INTENT_ARG_PRODUCT_QTY", qty);

		m_activity.startService(intent);
	}
	public void updateBasket(ProductShort product, int qty, ImageView image) {
		// Products default putOnTheTop to false.
		updateBasket(product,qty,image,false);
	}
	public void updateBasket(ProductShort product, int qty, ImageView image, boolean putOnTheTop) {
		// Choosing the event tag: in the shopping app it stays cs_add unless qty is negative,
		// which gives cs_remove. Elsewhere qty above 0 gives add, qty of 0 or less gives remove,
		// and the sync service is asked to update. For example, qty 0 gives
		// remove_mcommerce_product outside shopping but cs_add_mcommerce_product in shopping.
		String tag = "cs_add_mcommerce_product";	
		Bundle bundle = new Bundle();
		bundle.putString(
				"id_produit",
				product.getId());	
		
		if(!isActivityShopping()){
			if (qty > 0){
				tag = "add_mcommerce_product";
			} else {
				tag = "remove_mcommerce_product";	
			}
			updateBasket(product.getId(), qty);
		}else if (qty < 0){
			tag = "cs_remove_mcommerce_product";
		}

		// Track the basket change
		CapptainAgent.getInstance(m_activity).sendEvent(
				tag,
				bundle);

		// LocalBasket changes immediately in every app, so the badge refresh below already
		// reflects qty before the sync service answers.
		getLocalBasket().updateBasket(product, qty, putOnTheTop);
		// When LocalBasket reports a wall in the shopping app, EcommerceBasketShopping loads the
		// bundle details.
		if(isActivityShopping() && LocalBasket.getInstance().isWall())
		{
			EcommerceBasketShopping.getInstance().loadMoreInformationAboutBundle(m_activity);
		}
		updatePersistentBasket();		

		
			// Animate the basket icon

			if (image != null) {

				final View target = mBasketView;
				 
				
				// A positive qty plays the add animation unless the flag is set, and a negative
				// qty shakes the badge; qty 0 plays nothing. Passing this class's name as
				// nameClass selects the this-class branches of playAddBasketAnim.
				if (target != null && qty > 0 && !launchAnimationBasket)
					playAddBasketAnim(image, target, (Activity) (m_activity),
							getClass().getName());
				else if (qty < 0 && target != null) {

					Animation shake = AnimationUtils
							.loadAnimation(m_activity, R.anim.shake);
					target.startAnimation(shake);
				}
				launchAnimationBasket=false;
			}

	}
	
	public void updateBasket(BasketLineItem lineItem, int qty, ImageView image){
		// Line items default putOnTheTop to true, unlike products.
		updateBasket(lineItem,qty,image, true);
	}

	/**
	 * Same tag, sync and local-update steps as the product overload, keyed by the line item's
	 * product id. The only animation here is a shake, played for a negative qty.
	 */
	public void updateBasket(BasketLineItem lineItem, int qty, ImageView image, boolean putOnTheTop) {
		String tag = "cs_add_mcommerce_product";	
		Bundle bundle = new Bundle();
		bundle.putString(
				"id_produit",
				lineItem.getProductId());
		
		if(!isActivityShopping()){
			if (qty > 0){
				tag = "add_mcommerce_product";
			} else {
				tag = "remove_mcommerce_product";	
			}
			updateBasket(lineItem.getProductId(), qty);
		}else if (qty < 0){
			tag = "cs_remove_mcommerce_product";
		}
		
		// Track the basket change
		CapptainAgent.getInstance(m_activity).sendEvent(
				tag,
				bundle);

		getLocalBasket().updateBasket(lineItem, qty, putOnTheTop);
		
		if(isActivityShopping() && EcommerceBasketShopping.getInstance().isWall())
		{
			LocalBasket.getInstance().loadMoreInformationAboutBundle(m_activity);
		}
		
		updatePersistentBasket();
		
		final View target = mBasketView;
		
		if (qty < 0 && target != null) {

			Animation shake = AnimationUtils
					.loadAnimation(m_activity, R.anim.shake);
			target.startAnimation(shake);
		}
	}

	// Updates the number of products in the shopping cart
	public void updatePersistentBasket() {

		// Nothing is drawn until the basket view exists and LocalBasket reports itself valid; the
		// badge then mirrors getTotalQuantity.
		if (mBasketView != null && getLocalBasket().isValid()) {
			int basketQty = getLocalBasket().getTotalQuantity();
			TextView tvNotifCount = (TextView) mBasketView
					.findViewById(R.id.notif_count);
			// Zero hides the badge and clears its text. Counts above 100 use text size 10 and all
			// others use 12, so 101 shows at size 10 and 100 at size 12.
			if (basketQty == 0) {
				tvNotifCount.setVisibility(View.GONE);
				tvNotifCount.setText("");
			} else {
				tvNotifCount.setVisibility(View.VISIBLE);
				if (basketQty > 100)
					tvNotifCount.setTextSize(10);
				else if (tvNotifCount.getTextSize() != 12)
					tvNotifCount.setTextSize(12);

				tvNotifCount.setText(String.valueOf(basketQty));
			}
		}
	}

	public int getScreenOrientation() {
		// Orientation comes from the screen size, not from Configuration. Width below height means
		// portrait, so 720x1280 is portrait and a square screen counts as landscape.
		Point screenSize = ToolBox.getScreenSize(m_activity);
		return screenSize.x < screenSize.y ? Configuration.ORIENTATION_PORTRAIT
				: Configuration.ORIENTATION_LANDSCAPE;
	}

	/**
	 * The guarded block clones the source image, lays it over the content view, and scales it to
	 * zero while translating it. The branch that does this is picked by nameClass and orientation.
	 * A background task removes the clone about 1100 ms later.
	 */
	@SuppressLint("NewApi")
	public void playAddBasketAnim(ImageView source, View target, final Activity activity,
			final String nameClass) {

		//TODO voir si on peut remettre en place
		if (!("@").equals("@")) {
			final ImageView clone;
			FrameLayout.LayoutParams params;
			TranslateAnimation animationY = null;
			boolean launchAnimation = false;

			int orientation = getScreenOrientation();
			source.setImageLevel(1);
			clone = new ImageView(activity);
			Drawable drawable = source.getDrawable();

			clone.setImageDrawable(drawable);

			clone.setAdjustViewBounds(true);

			params = null;

			// Top of the content view
			int heightWindowsUser = activity.getWindow()
					.findViewById(android.R.id.content).getTop();

			int[] locationTarget = { 0, 0 };
			target.getLocationOnScreen(locationTarget);
			AnimationSet animation = new AnimationSet(false);
			ScaleAnimation scaleanimation;

			// Shrinks from full size to zero over 1000 ms around the view's origin, since no pivot
			// is given.
			scaleanimation = new ScaleAnimation(1f, 0f, 1f, 0f);
			scaleanimation.setDuration(1000);
			animation.addAnimation(scaleanimation);

			int[] locationSource = { 0, 0 };

			source.getLocationOnScreen(locationSource);

			// This branch covers BasketFragment, or ProductListFragment in landscape. The clone's
			// top margin is 0, and it moves from the source position toward the right side of the
			// display.
			if (nameClass.equals("BasketFragment")
					|| (nameClass.equals("ProductListFragment") && orientation == Configuration.ORIENTATION_LANDSCAPE)) {
				TranslateAnimation animationX;

				int heightTarget = 0;
				params = new FrameLayout.LayoutParams(source.getLayoutParams());
				params.setMargins(0, heightTarget, 0, 0);

				int fromX = locationSource[0];
				// With heightTarget 0, fromY is the source's screen y minus the content top; for
				// example, 500 − 75 gives 425.
				int fromY = locationSource[1] - heightWindowsUser
						- heightTarget;

				if (nameClass.equals("ProductListFragment")) {
					int width = activity.getWindowManager().getDefaultDisplay()
							.getWidth();
					animationX = new TranslateAnimation(fromX, width * 2,
							1f, heightTarget);
					animationX.setDuration(1300);

					animation.addAnimation(animationX);

					animationY = new TranslateAnimation(fromX,
							1f, fromY, heightTarget);
					animationY.setDuration(1300);

				} else {
					animationX = new TranslateAnimation(fromX, activity
							.getWindowManager().getDefaultDisplay().getWidth(),
							1f, 1f);
					animationX.setDuration(800);

					animation.addAnimation(animationX);

					animationY = new TranslateAnimation(1f,
							1f, fromY, 1f);
					animationY.setDuration(1200);

				}
				launchAnimation = true;
			}

			// Branch for this class's name in landscape. Margins place the clone just right of and
			// below the basket view, and the start offsets lead back to the source. For example, a
			// target at x 600 with width 48 gives a 648 margin, so a source at x 100 starts at
			// -548.
			if (nameClass.equals(getClass().getName())
					&& orientation == Configuration.ORIENTATION_LANDSCAPE) {
				TranslateAnimation animationX;

				int widthTarget = locationTarget[0] + target.getWidth();
				int heightTarget = locationTarget[1] - heightWindowsUser
						+ target.getHeight();

				params = new FrameLayout.LayoutParams(source.getLayoutParams());
				params.setMargins(widthTarget, heightTarget, 0, 0);
				params.gravity = Gravity.TOP;

				int fromX = locationSource[0] - widthTarget;
				int fromY = locationSource[1] - heightWindowsUser
						- heightTarget;

				animationX = new TranslateAnimation(fromX, 1f,
						1f, 1f);
				animationX.setDuration(1000);

				animation.addAnimation(animationX);

				animationY = new TranslateAnimation(1f,
						1f, fromY, 1f);
				animationY.setDuration(700);
				launchAnimation = true;
			}

			// ProductListFragment in portrait also sets launchAnimationBasket, which makes the
			// next image-based product updateBasket skip its add animation.
			if (nameClass.equals("ProductListFragment")
					&& orientation == Configuration.ORIENTATION_PORTRAIT) {
				TranslateAnimation animationX;

				int heightTarget = locationTarget[1] - heightWindowsUser
						+ target.getHeight();

				params = new FrameLayout.LayoutParams(source.getLayoutParams());
				params.setMargins(0, heightTarget, 0, 0);

				int fromX = locationSource[0];
				int fromY = locationSource[1] - heightWindowsUser
						- heightTarget;
				int width = activity.getWindowManager().getDefaultDisplay()
						.getWidth();
				animationX = new TranslateAnimation(fromX, width,
						1f, 1f);
				animationX.setDuration(700);

				animation.addAnimation(animationX);

				animationY = new TranslateAnimation(1f,
						1f, fromY, 1f);
				animationY.setDuration(700);
				launchAnimation = true;
				launchAnimationBasket = true;
			}

			// Branch for this class's name in portrait. The top margin puts the clone just below
			// the basket view, and it slides toward the display width over 1000 ms.
			if (nameClass.equals(getClass().getName())
					&& orientation == Configuration.ORIENTATION_PORTRAIT) {
				TranslateAnimation animationX;

				target.getLocationOnScreen(locationTarget);

				int heightTarget = locationTarget[1] - heightWindowsUser
						+ target.getHeight();

				params = new FrameLayout.LayoutParams(source.getLayoutParams());
				params.setMargins(0, heightTarget, 0, 0);

				int fromX = locationSource[0];
				int fromY = locationSource[1] - heightWindowsUser
						- heightTarget;

				animationX = new TranslateAnimation(fromX, activity
						.getWindowManager().getDefaultDisplay().getWidth(),
						1f, 1f);
				animationX.setDuration(1000);

				animation.addAnimation(animationX);

				animationY = new TranslateAnimation(1f,
						1f, fromY, 1f);
				animationY.setDuration(1000);
				launchAnimation = true;
			}

			// At most one branch can match, because the nameClass values and orientations differ.
			// A match also sets animationY and params; the vertical move then gets an overshoot of
			// tension 1.5 and joins the set.
			if (launchAnimation) {
				OvershootInterpolator linearInt = new OvershootInterpolator(
						1.5f);
				animationY.setInterpolator(linearInt);

				animation.addAnimation(animationY);

				// Sleeps 1100 ms off the main thread, then removes the clone from its parent; an
				// interruption only ends the wait early.
				new AsyncTask<Void, Void, Void>() {
					@Override
					protected Void doInBackground(Void... params) {
						try {
							Thread.sleep(1100);
						} catch (InterruptedException e) {
						}
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {

						((ViewGroup) clone.getParent()).removeView(clone);
					}
				}.execute((Void) null);

				clone.setAnimation(animation);

				animation.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						clone.setVisibility(View.GONE);
					}
				});

				// Adds the clone over the content with the branch's margins; the attached set
				// starts when the clone is first drawn.
				activity.addContentView(clone, params);

			}
		}
	}

	/**
	 * Returns the shopping singleton in the shopping app and the plain EcommerceBasket singleton
	 * otherwise.
	 */
	@Deprecated
	public EcommerceBasket getEcommerceBasket() {
		/* TODO: deprecated */
		return isActivityShopping() ? EcommerceBasketShopping.getInstance()
				: EcommerceBasket.getInstance();
	}
	
	/**
	 * Most basket reads and writes here go through this singleton, so every context shares one
	 * basket.
	 */
	public LocalBasket getLocalBasket(){
		return LocalBasket.getInstance();
	}
	@Deprecated
	public EcommerceBasketShopping getEcommerceBasketShopping() {
		return EcommerceBasketShopping.getInstance();
	}
	
	public interface StopListener {
		public void onStop();
	}

	public void resetBasket(Basket basket) {

		// Replaces the local basket with the given one, then writes it to shared preferences.
		getLocalBasket().resetBasket(basket);
		getLocalBasket().saveBasketIntoSharedPreference();

	}
	public void makeBasketEmpty(boolean clearStoreId)
	{
		// The isMCC and isCasinoShopping apps empty the same LocalBasket; in any other app the
		// call does nothing.
		if(MCasinoApplication.isMCC())
		{
			LocalBasket.getInstance().makeBasketEmpty(clearStoreId);
		}
		else if(MCasinoApplication.isCasinoShopping())
		{
			LocalBasket.getInstance().makeBasketEmpty(clearStoreId);
		}
	}
	public void loadMoreInformationAboutBundle(Context activity)
	{
		// Only a wall basket in EcommerceBasketShopping loads bundle details; the given Context is
		// passed through unchanged.
		if(EcommerceBasketShopping.getInstance().isWall())
		{
			EcommerceBasketShopping.getInstance().loadMoreInformationAboutBundle(activity);
		}
	}

	public String getCodeMagasinBasket()
	{
		// The store code is read only in the isMCC or isCasinoShopping app; elsewhere the result
		// is null.
		if(MCasinoApplication.isMCC() || MCasinoApplication.isCasinoShopping())
			return LocalBasket.getInstance().getCodeMagasin();
		else
			return null;
		
	}
	public String getTypeLivraisonBasket()
	{		
		// Reads getTypeLivraison from LocalBasket without the app check used by
		// getCodeMagasinBasket.
		return LocalBasket.getInstance().getTypeLivraison();
	}

	public View getmBasketView() {
		return mBasketView;
	}

	/**
	 * Lets callers supply the basket view; the badge and animations use whichever view was set
	 * last.
	 */
	public void setmBasketView(View mBasketView) {
		this.mBasketView = mBasketView;
	}
}
