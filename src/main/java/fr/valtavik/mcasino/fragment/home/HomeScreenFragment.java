/*
 * Fills a home screen with three sections (catalogs, loyalty vouchers and a news teaser feed),
 * each with its own container, empty text and progress bar. On each resume, unless
 * MCasinoApplication.isStoreFavoriteCasinoShopping() is true, the fetch methods start requests
 * through the host activity's SpiceManager or reset a section's loading state. The inner listener
 * classes then build item views into the containers. A store-specific catalog request falls back
 * to a national one, tracked through a preference flag. Outside tablet landscape, the news pager
 * scrolls itself every 4 seconds through a Handler, paused by dragging and by onPause.
 */
package fr.valtavik.mcasino.fragment.home;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalvalix.itframework.utils.StringUtils;
import com.octo.android.robospice.exception.NoNetworkException;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.evriza.capptain.android.sdk.CapptainAgent;

import fr.valtavik.mcasino.MCasinoApplication;
import fr.valtavik.mcasino.R;
import fr.valtavik.mcasino.activity.home.HomeScreenActivity;
import fr.valtavik.mcasino.activity.parent.CasinoFragmentActivity;
import fr.valtavik.mcasino.activity.prospectus.ProspectusMenuActivity;
import fr.valtavik.mcasino.adapter.PagerNewsFeedAdapter;
import fr.valtavik.mcasino.fragment.parent.CasinoFragment;
import fr.valtavik.mcasino.model.marketing.Catalog;
import fr.valtavik.mcasino.model.marketing.Catalogs;
import fr.valtavik.mcasino.model.store.NewsFeedResponse;
import fr.valtavik.mcasino.model.store.Store;
import fr.valtavik.mcasino.model.store.TeaserItem;
import fr.valtavik.mcasino.model.store.TeaserList;
import fr.valtavik.mcasino.model.user.LoyaltyCardInfo;
import fr.valtavik.mcasino.model.user.Voucher;
import fr.valtavik.mcasino.request.home.NewsRequest;
import fr.valtavik.mcasino.request.prospectus.ProspectusRequest;
import fr.valtavik.mcasino.request.user.fid.SmilesRequest;
import fr.valtavik.mcasino.ui.VoucherView;
import fr.valtavik.mcasino.ui.viewpager.ViewPagerCustomDuration;
import fr.valtavik.mcasino.utils.PreferenceHelper;
import fr.valtavik.mcasino.utils.ToolBox;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.springframework.http.converter.HttpMessageNotReadableException;

public class HomeScreenFragment extends CasinoFragment implements View.OnClickListener {

	public static final String TAG = HomeScreenFragment.class.getSimpleName();

	// UI
	private Button mBtnVouchersPlus;
	private TextView mTvCatalogTitle, mTvCatalogEmpty, mTvVouchersEmpty, mTvNewsEmpty;
	/**
	 * Item containers. The success paths clear these before refilling them, so repeated resumes do
	 * not stack views.
	 */
	private LinearLayout mLayoutCatalog, mLayoutReductions, mLayoutNews;

	// Slider News
	private PagerContainer mNewsFeedPagerContainer;

	/**
	 * Built only in the pager branch of loadNewsFeedHorizontalScrollView. While the adapter has
	 * pages, it reposts itself on mHandlerNewsPager every 4000 ms.
	 */
	private Runnable mRunnableNewsPager;
	private Handler mHandlerNewsPager = new Handler();

	// UI Reduction Layout
	private View mGlobalLayoutReductions;

	// Progress bars
	private ArrayList<ProgressBar> mProgressBars;

	/**
	 * Cast in onCreate. It is only read for the tablet-landscape checks that choose between the
	 * static news row and the auto-scrolling pager.
	 */
	private HomeScreenActivity parentActivity;

	/**
	 * Recreated on every catalog fetch because the store ID it carries changes. The news request
	 * is created once in onCreate and reused.
	 */
	private ProspectusRequest mProspectusRequest;
	private NewsRequest mNewsRequest;
	private SmilesRequest mSmilesRequest;

	// Listeners
	private android.view.View.OnClickListener mOnClickReductionListener = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mCapptainFragmentName = "Home";
		// The cast throws ClassCastException if the fragment is hosted by any other activity type.
		parentActivity = (HomeScreenActivity) getActivity();
		mNewsRequest = new NewsRequest();
		mSmilesRequest = new SmilesRequest();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// attachToRoot is false because the fragment manager attaches the returned view to the
		// container itself.
		View fragmentView = inflater.inflate(R.layout.fragment_home_screen, container, false);

		mGlobalLayoutReductions = fragmentView.findViewById(R.id.home_reduction_layout);
		mLayoutReductions = (LinearLayout) fragmentView
				.findViewById(R.id.home_reductionItemContainer);
		mLayoutCatalog = (LinearLayout) fragmentView.findViewById(R.id.home_catalogItemContainer);
		mLayoutNews = (LinearLayout) fragmentView.findViewById(R.id.home_news_llt_container);
		mNewsFeedPagerContainer = (PagerContainer) fragmentView
				.findViewById(R.id.home_newsFeedPagerContainer);
		mTvNewsEmpty = (TextView) fragmentView.findViewById(R.id.home_news_tv_empty);
		mTvVouchersEmpty = (TextView) fragmentView.findViewById(R.id.home_reductions_tv_empty);
		mBtnVouchersPlus = (Button) fragmentView.findViewById(R.id.home_fmt_btn_go_to_vouchers);
		mBtnVouchersPlus.setOnClickListener(this);

		// The order of the adds fixes the indexes used everywhere else: 0 for catalogs, 1 for
		// vouchers, 2 for news.
		mProgressBars = new ArrayList<ProgressBar>();
		mProgressBars.add((ProgressBar) fragmentView.findViewById(R.id.home_progressBar1));
		mProgressBars.add((ProgressBar) fragmentView.findViewById(R.id.home_progressBar2));
		mProgressBars.add((ProgressBar) fragmentView.findViewById(R.id.home_progressBar3));

		mTvCatalogTitle = (TextView) fragmentView.findViewById(R.id.home_catalog_titlebar);
		mTvCatalogTitle.setOnClickListener(this);
		mTvCatalogEmpty = (TextView) fragmentView.findViewById(R.id.home_catalog_tv_empty);

		// Global layout visibility
		mGlobalLayoutReductions.setVisibility(View.GONE);

		return fragmentView;

	}

	@Override
	public void onResume() {
		super.onResume();

		// Runs on every resume, so returning to the screen refreshes all sections. The request
		// cache durations limit how often the network is actually hit.
		if (!MCasinoApplication.isStoreFavoriteCasinoShopping()) {
			// Fetch data only if favorite shop is not a Casino Shopping store
			fetchCatalog();
			fetchUserVouchers();
			fetchNewsFeedJson();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// The runnable is only created and posted outside tablet landscape, so it is only removed
		// there.
		if (!ToolBox.isTabletLandscape(parentActivity)) {
			if (mHandlerNewsPager != null) {
				mHandlerNewsPager.removeCallbacks(mRunnableNewsPager);
			}
		}
	}

	@Override
	public void onClick(View v) {

		// Compared by identity, since only the catalog title and the vouchers button are
		// registered with this listener.
		if (v == mTvCatalogTitle) {
			// Navigate to prospectus
			CapptainAgent.getInstance(this.getActivity()).sendEvent("click_home_catalogues", null);

			Intent intent = new Intent(getActivity(), ProspectusMenuActivity.class);
			startActivity(intent);

		} else if (v == mBtnVouchersPlus) {

			// Navigate to reductions

			// Check if username is empty
			if (StringUtils.isNullOrEmpty(PreferenceHelper.getFidNumber())
					|| StringUtils.isNullOrEmpty(PreferenceHelper.getFidPassword())) {

				// Warning dialog "You need to login first"
				AlertDialog alert = new AlertDialog.Builder(getActivity())
						.setMessage(R.string.vouchers_alert_login_first)
						.setNegativeButton(R.string.button_later, null)
						.setPositiveButton(R.string.alert_button_login, new DialogInterface.OnClickListener() {
							// This button makes the same goToVouchersList(false, null) call as the
							// branch where credentials are already stored.
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Navigate to login
								((CasinoFragmentActivity) getActivity()).goToVouchersList(false, null);
							}
						}).create();
				alert.show();

			} else {
				// Load vouchers list
				((CasinoFragmentActivity) getActivity()).goToVouchersList(false, null);
			}
		}

	}

	/**
	 * Handles three cases: a non-empty list (items plus an optional bubble), an empty list (bubble
	 * only), and a null result or null list (empty text).
	 */
	private void loadCatalogHorizontalList(Catalogs resultObject) {

		final Context context = getApplicationContext();
		LayoutInflater inflater = LayoutInflater.from(context);

		if (resultObject != null && resultObject.getCatalogList() != null
				&& resultObject.getCatalogList().size() > 0) {

			List<Catalog> catalogs = resultObject.getCatalogList();

			if (PreferenceHelper.getFavoriteStoreID() != null) {

				// The flag is true only when fetchCatalogDefault requested the national list, so
				// this brand filtering applies only to that list.
				if (PreferenceHelper.isCatalogListDefault()) {
					// Favorite shop is set but no catalog available => display
					// default catalogs (nationals) of the favorite store's brand

					List<Catalog> catalogListByFavoriteBrand = new ArrayList<Catalog>();
					if (PreferenceHelper.getFavoriteStoreObject() != null) {

						Store favStore = PreferenceHelper.getFavoriteStoreObject();

						for (Catalog catalog : catalogs) {
							// Example: for brands [1, 2, 1] and a favorite brand of 1, two
							// catalogs stay. For a favorite brand of 3, nothing matches and all
							// three are kept by the size check below.
							if (favStore.getMonkeesBrandId() == catalog.getBrand()) {
								catalogListByFavoriteBrand.add(catalog);
							}
						}

						if (catalogListByFavoriteBrand.size() > 0) {
							catalogs = catalogListByFavoriteBrand;
						}

					}
				}

			}

			// Sort catalogs by date, newest first
			Collections.sort(catalogs, new Comparator<Catalog>() {
				@Override
				public int compare(Catalog catalog1, Catalog catalog2) {
					// Negating the ascending comparison gives newest-first order. Collections.sort
					// reorders the list in place, including the list held by resultObject when no
					// brand filter replaced it.
					return -catalog1.getValidity_start_date().compareTo(catalog2.getValidity_start_date());
				}
			});

			mProgressBars.get(0).setVisibility(View.GONE);

			int position = 0;

			for (final Catalog prospectus : catalogs) {

				final Catalog prospectusItem = prospectus;
				View curCatalogItem = inflater.inflate(R.layout.listviewcell_home_catalog_item, null);

				ImageView catalogItemImage = (ImageView) curCatalogItem
						.findViewById(R.id.catalogItemImage);
				catalogItemImage.setContentDescription(prospectus.getName());

				catalogItemImage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						((CasinoFragmentActivity) getActivity())
								.goToProspectus(prospectusItem);
					}
				});

				// Each image gets its list index (0, 1, 2...) as its view ID.
				int positionCurrent = position++;
				catalogItemImage.setId(positionCurrent);

				MCasinoApplication.getImageLoader().displayImage(prospectus.getZero_couv(),
						catalogItemImage);

				// Add catalog item view to the linear layout
				mLayoutCatalog.addView(curCatalogItem);

			}

			// Here position equals the number of catalogs added. Example: with 2 catalogs, the
			// bubble is appended as a third item. With 3 or more, no bubble is added.
			if (position < 3) {
				// Add last bubble
				View bubble = inflater.inflate(R.layout.listviewcell_home_catalog_bubble, null);
				TextView tvBubble = (TextView) bubble.findViewById(R.id.prospectus_home_bubble_tv);
				tvBubble.setText(getText(R.string.home_prospectus_bubble));
				mLayoutCatalog.addView(bubble);
			}

			// postInvalidate schedules the redraw through the UI thread's message queue.
			mLayoutCatalog.postInvalidate();

		} else if (resultObject != null && resultObject.getCatalogList() != null
				&& resultObject.getCatalogList().size() == 0) {

			// Add "bubble" view
			View bubble = inflater.inflate(R.layout.listviewcell_home_catalog_bubble, null);
			// Empty list: only the bubble is shown. The success listener already hid progress bar
			// 0 before calling this method.
			TextView tvBubble = (TextView) bubble.findViewById(R.id.prospectus_home_bubble_tv);
			tvBubble.setText(getText(R.string.home_prospectus_bubble));
			mLayoutCatalog.addView(bubble);

		} else {
			// Null result or null list: the spinner is swapped for the empty text.
			mProgressBars.get(0).setVisibility(View.GONE);

			// Display empty layout
			if (mTvCatalogEmpty != null) {
				mTvCatalogEmpty.setVisibility(View.VISIBLE);
			}
		}

	}

	/**
	 * Swaps the empty text back to the spinner only when an earlier failure left it showing, then
	 * asks for the favorite store's catalogs.
	 */
	private void fetchCatalog() {

		if (mTvCatalogEmpty.getVisibility() == View.VISIBLE) {
			mTvCatalogEmpty.setVisibility(View.GONE);
			mProgressBars.get(0).setVisibility(View.VISIBLE);
		}

		// Get catalogs of the store (cache)
		fetchCatalogDefault(false);
	}

	/**
	 * With loadDefault false and a non-empty store ID, this asks for that store's catalogs.
	 * Otherwise it asks for the national list with a null store ID. The flag stored here tells the
	 * listener whether a fallback is still allowed. Example: store "12" returns an empty list, so
	 * the listener calls fetchCatalogDefault(true), which sets the flag to true. A second empty
	 * answer is then displayed instead of retried.
	 */
	private void fetchCatalogDefault(boolean loadDefault) {
		String storeID = PreferenceHelper.getStoreForProspectus();

		// Check the catalog availability for user favorite store
		if (!loadDefault && ToolBox.isNotNullOrEmpty(storeID)) {
			// Check catalogs list of favorite store
			PreferenceHelper.setCatalogListDefault(false);
		} else {
			// Get default catalogs (nationals)
			PreferenceHelper.setCatalogListDefault(true);
			storeID = null;
		}

		// SpiceManager.execute serves cached data younger than the given expiry (86400000 ms) and
		// otherwise runs the request.
		mProspectusRequest = new ProspectusRequest(storeID);
		// Cached for one day
		((CasinoFragmentActivity) getActivity()).getSpiceManager().execute(mProspectusRequest,
				mProspectusRequest.getCacheKey(),
				86400000L, new ProspectusRequestListener());

	}

	/**
	 * Shows at most 9 vouchers. Example: 12 vouchers give subList(0, 9), and 4 vouchers are all
	 * shown. subList is a view backed by the card's own list.
	 */
	private void loadReductionHorizontalList(LoyaltyCardInfo currentLoyaltyCardInfo) {

		if (currentLoyaltyCardInfo != null && currentLoyaltyCardInfo.getVouchers() != null) {

			// The initial 9 only matters when the list is non-empty, where it is recomputed. An
			// empty list leaves curVoucherList empty.
			int maxVouchersShown = 9;
			List<Voucher> curVoucherList = new ArrayList<Voucher>();

			// Set the max
			if (currentLoyaltyCardInfo.getVouchers() != null
					&& !currentLoyaltyCardInfo.getVouchers().isEmpty()) {
				maxVouchersShown = currentLoyaltyCardInfo.getVouchers().size() <= 9 ? currentLoyaltyCardInfo
						.getVouchers().size() : 9;
				curVoucherList = currentLoyaltyCardInfo.getVouchers().subList(0, maxVouchersShown);
			}

			if (curVoucherList.size() == 0) {
				if (mTvVouchersEmpty != null) {
					mTvVouchersEmpty.setVisibility(View.VISIBLE);
				}
			} else {
				if (mTvVouchersEmpty != null && mTvVouchersEmpty.getVisibility() == View.VISIBLE) {
					mTvVouchersEmpty.setVisibility(View.GONE);
				}

				// Remove the old ones
				mLayoutReductions.removeAllViews();

				mProgressBars.get(1).setVisibility(View.GONE);
				// 8 dp of padding, converted to pixels for the current screen density.
				int pad = (int) ToolBox.convertDpToPixel(8.0F, getActivity());

				int i = 0;
				for (Voucher curVoucher : curVoucherList) {

					// Checked before each voucher. Index i only advances when a view is added, so
					// the views are inserted in order without gaps.
					if (ToolBox.isCurrentActivity(getActivity())) {
						VoucherView curReductionItem = new VoucherView(getActivity(),
								curVoucher, mOnClickReductionListener);

						mLayoutReductions.addView(curReductionItem, i);
						curReductionItem.setPadding(pad, pad, pad, pad);
						i++;
					}
				}

				mBtnVouchersPlus.setVisibility(View.VISIBLE);
			}

			mLayoutReductions.invalidate();

		} else {
			// Null card info or a null voucher list: the spinner is hidden and the button is still
			// shown.
			mProgressBars.get(1).setVisibility(View.GONE);
			mBtnVouchersPlus.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Only adjusts visibility. It brings back the spinner when the empty text was shown and hides
	 * the whole reductions section.
	 */
	public void fetchUserVouchers() {

		if (mTvVouchersEmpty.getVisibility() == View.VISIBLE) {
			mTvVouchersEmpty.setVisibility(View.GONE);
			mProgressBars.get(1).setVisibility(View.VISIBLE);
		}

		// Reset global layout visb
		mGlobalLayoutReductions.setVisibility(View.GONE);
	}

	/**
	 * In tablet landscape, teasers are laid out as a fixed row of images. Otherwise they go into a
	 * ViewPager that scrolls itself.
	 */
	private void loadNewsFeedHorizontalScrollView(TeaserList teaserArray) {

		if (ToolBox.isTabletLandscape(parentActivity)) {
			mLayoutNews.removeAllViews();
			List<TeaserItem> teasers = teaserArray.getList();
			for (TeaserItem teaser : teasers) {
				// Teasers without an image URL are skipped in this layout.
				if (!StringUtils.isNullOrEmpty(teaser.getImgUrl())) {

					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(getResources()
							.getDimensionPixelSize(R.dimen.home_news_width),
							LinearLayout.LayoutParams.MATCH_PARENT);

					ImageView imageView = new ImageView(getActivity());
					imageView.setLayoutParams(params);
					// Html.fromHtml decodes HTML entities in the stored URL, for example "&amp;"
					// into "&". trim then strips surrounding whitespace before loading.
					String url = Html.fromHtml(teaser.getImgUrl()).toString();
					url = url.trim();
					MCasinoApplication.getImageLoader().displayImage(url, imageView);

					imageView.setOnClickListener(PagerNewsFeedAdapter
							.getOnTeaserClickListener(getActivity()));
					imageView.setTag(teaser);
					mLayoutNews.addView(imageView);
				}

			}
		} else {
			// Get the view pager with a custom duration
			final ViewPagerCustomDuration pager = mNewsFeedPagerContainer
					.getViewPagerCustomDuration();

			final PagerNewsFeedAdapter pagerAdapter = new PagerNewsFeedAdapter(getActivity(),
					teaserArray.getList());

			pager.setAdapter(pagerAdapter);
			// Keeping as many offscreen pages as there are teasers holds every page in memory, so
			// auto-scrolling never rebuilds one.
			pager.setOffscreenPageLimit(pagerAdapter.getCount());
			pager.setPageMargin(10);

			pager.setScrollDurationFactor(3d);

			// Auto-scroll to the next page, looping back to the first one
			mRunnableNewsPager = new Runnable() {
				@Override
				public void run() {
					if (pagerAdapter.getCount() > 0) {
						// Wraps at the end. Example: with 3 pages, the pager goes 0, 1, 2 and then
						// back to 0. With 0 pages, nothing moves and the loop stops because
						// nothing is reposted.
						if (pager.getCurrentItem() == pagerAdapter.getCount() - 1) {
							pager.setCurrentItem(0, true);
						} else {
							pager.setCurrentItem(pager.getCurrentItem() + 1, true);
						}
						mHandlerNewsPager.postDelayed(mRunnableNewsPager, 4000);
					}
				}
			};

			pager.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Dragging (ACTION_MOVE) cancels the pending scroll, and lifting the finger
					// schedules it again after 4 seconds. Returning false lets the pager still
					// handle the touch itself.
					switch (event.getAction()) {
					case MotionEvent.ACTION_UP:
						if (mHandlerNewsPager != null) {
							mHandlerNewsPager.postDelayed(mRunnableNewsPager, 4000);
						}
						break;

					case MotionEvent.ACTION_MOVE:
						if (mHandlerNewsPager != null) {
							mHandlerNewsPager.removeCallbacks(mRunnableNewsPager);
						}
						break;
					}
					return false;
				}
			});
		}

	}

	/**
	 * After an app restart, the cached news is removed once, so the first fetch goes to the
	 * server. The removal key matches the cache key used below.
	 */
	public void fetchNewsFeedJson() {
		// try to fetch data from server (and cache)
		if (PreferenceHelper.isAppRestarted()) {
			((CasinoFragmentActivity) getActivity()).getSpiceManager().removeDataFromCache(
					NewsRequest.class, NewsRequest.class.getSimpleName());
			PreferenceHelper.setAppRestarted(false);
		}

		// Set the loading layout visible
		if (mTvNewsEmpty.getVisibility() == View.VISIBLE) {
			mTvNewsEmpty.setVisibility(View.GONE);
			// The spinner replaces the empty text only when an earlier failure or an empty feed
			// left that text showing.
			mProgressBars.get(2).setVisibility(View.VISIBLE);
		}

		// Cached for one hour
		((CasinoFragmentActivity) getActivity()).getSpiceManager().execute(mNewsRequest,
				NewsRequest.class.getSimpleName(), 3600000L,
				new NewsRequestListener());
	}

	/**
	 * On failure, a lost network shows the empty text. An unreadable answer for the store-specific
	 * list falls back once to the national list.
	 */
	public final class ProspectusRequestListener implements RequestListener<Catalogs> {

		@Override
		public void onRequestFailure(SpiceException spiceException) {
			if (spiceException instanceof NoNetworkException) {
				if (mTvCatalogEmpty != null) {
					mProgressBars.get(0).setVisibility(View.GONE);
					mTvCatalogEmpty.setVisibility(View.VISIBLE);
				}
			} else if (spiceException.getCause() instanceof HttpMessageNotReadableException
					&& !PreferenceHelper.isCatalogListDefault()) {
				fetchCatalogDefault(true);
			}
		}

		@Override
		public void onRequestSuccess(Catalogs resultObject) {

			// An answer that comes after the user has left home is not shown.
			if (!isAdded()) {
				return;
			}
			mLayoutCatalog.removeAllViews();
			mTvCatalogEmpty.setVisibility(View.GONE);

			// An empty store-specific list triggers the national request. The flag is then true,
			// so an empty national list is shown and not retried.
			if (resultObject != null && resultObject.getCatalogList() != null && resultObject.getCatalogList().size() == 0
					&& !PreferenceHelper.isCatalogListDefault()) {
				// Display default catalog (national)
				fetchCatalogDefault(true);
			} else {

				// Change the title
				int catalogsNumber = resultObject != null && resultObject.getCatalogList() != null ?
						resultObject.getCatalogList().size() : 0;
				// The title uses a plural string chosen by the count, with 0 when the result or
				// its list is null.
				if (getActivity() != null) {
					mTvCatalogTitle.setText(getActivity().getResources().getQuantityString(
							R.plurals.home_catalogs, catalogsNumber));
				}

				mProgressBars.get(0).setVisibility(View.GONE);
				loadCatalogHorizontalList(resultObject);
			}
		}

	}

	/**
	 * Passes the loyalty card info to the voucher row, ignoring answers that arrive after the
	 * fragment is detached.
	 */
	public final class SMilesRequestListener implements RequestListener<LoyaltyCardInfo> {

		@Override
		public void onRequestFailure(SpiceException spiceException) {
			// Only a lost network replaces the spinner with the empty text. Other failures leave
			// the spinner as it is.
			if (spiceException instanceof NoNetworkException) {
				mProgressBars.get(1).setVisibility(View.GONE);
				mTvVouchersEmpty.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onRequestSuccess(LoyaltyCardInfo result) {
			if (!isAdded()) {
				return;
			}
			loadReductionHorizontalList(result);
		}

	}

	public final class NewsRequestListener implements RequestListener<NewsFeedResponse> {

		@Override
		public void onRequestFailure(SpiceException spiceException) {
			// The spinner is hidden on every failure, while the empty text appears only for a lost
			// network.
			mProgressBars.get(2).setVisibility(View.GONE);
			if (spiceException instanceof NoNetworkException) {
				mTvNewsEmpty.setVisibility(View.VISIBLE);
			}

		}

		@Override
		public void onRequestSuccess(NewsFeedResponse result) {

			if (!isAdded()) {
				return;
			}
			TeaserList teasers = result.getTeaserList(getActivity());
			// A feed without messages has no teaser list: the empty text is shown.
			mTvNewsEmpty.setVisibility(teasers == null ? View.VISIBLE : View.GONE);
			if (teasers == null) {
				mProgressBars.get(2).setVisibility(View.GONE);
				return;
			}
			loadNewsFeedHorizontalScrollView(teasers);
			mProgressBars.get(2).setVisibility(View.GONE);

			// The first automatic page change comes 4 seconds after the pager is filled. Tablet
			// landscape has no pager, so nothing is posted there.
			if (!ToolBox.isTabletLandscape(parentActivity)) {
				mHandlerNewsPager.postDelayed(mRunnableNewsPager, 4000);
			}
		}

	}

}
