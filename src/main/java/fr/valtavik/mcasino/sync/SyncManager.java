/*
 * Debounces basket changes into batched server calls. Callers add product quantity deltas or a
 * refresh marker to a waiting map and post a timestamped job id to a background handler thread.
 * The handler waits 700 ms and goes on only if no newer job was recorded; it then moves the
 * waiting entries into a processing batch and sends either a basket fetch or a basket update
 * through the current activity's spice manager. The request listeners clear the application's sync
 * flags and apply the returned basket on the main thread when it belongs to the local basket's
 * store. They then broadcast completion and notify weakly held finished listeners, and a failed
 * update re-queues its batch.
 */
package fr.valtavik.mcasino.sync;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;

import com.dalvalix.itframework.utils.StringUtils;
import com.octo.android.robospice.persistence.exception.SpiceException;

import fr.valtavik.mcasino.MCasinoApplication;
import fr.valtavik.mcasino.R;
import fr.valtavik.mcasino.activity.parent.CasinoActivity;
import fr.valtavik.mcasino.activity.parent.CasinoFragmentActivity;
import fr.valtavik.mcasino.activity.parent.ICasinoActivity;
import fr.valtavik.mcasino.context.CasinoActivityContext;
import fr.valtavik.mcasino.fragment.mcommerce.basket.BasketFragment;
import fr.valtavik.mcasino.listener.ShowAlertOnErrorRequestListener;
import fr.valtavik.mcasino.model.LocalBasket;
import fr.valtavik.mcasino.model.basket.Basket;
import fr.valtavik.mcasino.model.basket.BasketPost;
import fr.valtavik.mcasino.model.product.ProductPost;
import fr.valtavik.mcasino.request.mcommerce.basket.BasketRequest;
import fr.valtavik.mcasino.request.mcommerce.basket.UpdateBasketRequest;
import fr.valtavik.mcasino.utils.PreferenceHelper;
import fr.valtavik.mcasino.utils.ToolBox;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SyncManager {

	/**
	 * Message code used for every sync job; doCancelCurrentSync removes pending messages by this
	 * code.
	 */
	private static final int SYNC_JOB = 1;
	private static final String TAG = SyncManager.class.getSimpleName();
	/**
	 * Key that marks a server refresh in the job maps; it shares the map with product ids and
	 * always carries quantity 0.
	 */
	private static final String GETBASKET_JOB = "GETBASKET";
	private static SyncManager SyncManagerSingleton = null;
	/**
	 * Quiet period, in milliseconds, that a job waits before its batch is sent.
	 */
	private static int TIMEOUT = 700;
	/**
	 * Time in milliseconds of the latest named job. Caller threads write it, and the handler
	 * thread and update callbacks read it, hence volatile. A job whose id no longer matches it is
	 * dropped.
	 */
	private volatile Long mUpdateBasketJobsWaitingLastJobId = null;
	/**
	 * Maps a product id to its summed quantity delta until the next batch. The public entry points
	 * create it lazily, and it is locked while entries are moved out or restored.
	 */
	private Map<String, Integer> mUpdateBasketJobsWaiting;
	/**
	 * Batch most recently taken from the waiting map; each run replaces it with a new map.
	 */
	private Map<String, Integer> mUpdateBasketJobsProcessing;
	private volatile ServiceHandler mServiceHandler = null;
	private MCasinoApplication mContext;
	// ///////////////////////////////////////////
	// Fields
	// ///////////////////////////////////////////

	// copy-on-write list: replaced by a new unmodifiable list on each change
	private static volatile List<WeakReference<SyncBasket.SyncBasketFinishedListener>> mSyncBasketFinishedListeners = Collections.unmodifiableList(new ArrayList<WeakReference<SyncBasket.SyncBasketFinishedListener>>());

	// ///////////////////////////////////////////
	// Constructor
	// ///////////////////////////////////////////

	private SyncManager(Context context) {
		// Only the application context is kept, since this singleton outlives activities; the cast
		// requires the application class to be MCasinoApplication.
		mContext = (MCasinoApplication) context.getApplicationContext();

		// A dedicated looper thread runs sync jobs one at a time, so the 700 ms sleep never blocks
		// the caller.
		HandlerThread thread = new HandlerThread("SyncBasket");
		thread.start();

		mServiceHandler = new ServiceHandler(thread.getLooper());
	}

	// singleton
	static SyncManager getInstance(Context context) {
		// Created lazily on the first call; later calls ignore their context argument.
		if (SyncManagerSingleton == null)
			SyncManagerSingleton = new SyncManager(context);
		return SyncManagerSingleton;
	}

	// ///////////////////////////////////////////
	// Inner classes
	// ///////////////////////////////////////////

	private class ServiceHandler extends Handler {

		public ServiceHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			// obj carries the job id set in updateJobsWaitingMap.
			Long currentJobId = (Long) msg.obj;
			onHandleMessage(currentJobId);
		}
	}

	// ///////////////////////////////////////////
	// Methods
	// ///////////////////////////////////////////

	// current SyncBasket method call
	private void onHandleMessage(Long currentJobId) {
		try {

			// The job goes on only while it is still the last one recorded, checked before and
			// after the sleep. Example: jobs at 0 ms and 300 ms. The first wakes at 700 ms, sees
			// the newer id and drops out. The second then runs, waits another 700 ms and sends
			// both changes in one batch. A job already superseded when it is dequeued skips the
			// sleep.
			if (mUpdateBasketJobsWaitingLastJobId == currentJobId) {
				Thread.sleep(TIMEOUT);

				// on vérifie qu'on est bien au dernier job de la liste d'attente
				if (mUpdateBasketJobsWaitingLastJobId == currentJobId) {

					// A fresh map each run means the listener of an earlier request keeps its own
					// batch untouched.
					mUpdateBasketJobsProcessing = new Hashtable<String, Integer>();
					// Moving entries under the waiting map's lock keeps entries added concurrently
					// by doUpdateBasket from being lost between copy and remove.
					synchronized (mUpdateBasketJobsWaiting) {

						// on transfère les job en attente dans la liste des jobs à traiter
						Iterator<Map.Entry<String, Integer>> i = mUpdateBasketJobsWaiting.entrySet().iterator();
						while (i.hasNext()) {
							Map.Entry<String, Integer> jobEntry = i.next();
							mUpdateBasketJobsProcessing.put(jobEntry.getKey(), jobEntry.getValue());
							i.remove();
						}
					}

					Iterator<Map.Entry<String, Integer>> j = mUpdateBasketJobsProcessing.entrySet().iterator();

					// id du job transmis au listener du WS, pour ignorer une réponse devenue périmée
					final Long currentJobIdForWS = currentJobId;
					try {
						Boolean isGetBasketJob = false;
						List<ProductPost> productToAddList = new ArrayList<ProductPost>();
						while (j.hasNext()) {
							Map.Entry<String, Integer> jobEntry = j.next();
							// The refresh marker is kept apart from product entries; only a batch
							// holding the marker alone triggers a plain fetch.
							if (jobEntry.getKey().equals(GETBASKET_JOB)) {
								isGetBasketJob = true;

							} else {
								String productId = jobEntry.getKey();
								Integer productQty = jobEntry.getValue();

								productToAddList.add(new ProductPost(productId, productQty));
							}
						}

						// When products were queued in the same window, the refresh marker is
						// dropped and only the update request is sent; its listener still clears
						// the get-basket flag.
						if (isGetBasketJob && productToAddList.size() <= 0) {
							// On met à jour le panier depuis le serveur (productToAddList vide)
							BasketRequest basketRequest = new BasketRequest(PreferenceHelper.getStoreMCommerce(),
									PreferenceHelper.getApplicationType());
							// Requests go through the foreground activity's spice manager, trying
							// both parent activity types.
							Activity currentActivity = mContext.getCurrentActivity();
							if (currentActivity instanceof CasinoFragmentActivity) {
								((CasinoFragmentActivity) currentActivity).getSpiceManager().execute(basketRequest, new BasketRequestListener());

							} else if (currentActivity instanceof CasinoActivity) {
								((CasinoActivity) currentActivity).getSpiceManager().execute(basketRequest, new BasketRequestListener());
							} else {
								// With no suitable activity the refresh is abandoned: both flags
								// are cleared and the marker is not put back.
								Log.e(TAG, "Unknown class type, can't execute BasketRequest");
								mContext.setSyncOngoing(false);
								mContext.setGetBasketSyncOngoing(false);
							}

						} else {
							BasketPost basketPost = new BasketPost(MCasinoApplication.getStoreId(),
									productToAddList, MCasinoApplication.getApplicationType(), null, false);
							UpdateBasketRequest updateBasketRequest = new UpdateBasketRequest(basketPost);
							UpdateBasketRequestListener updateBasketRequestListener = new UpdateBasketRequestListener(currentJobIdForWS);
							// The listener keeps this exact batch so that a failure re-queues what
							// was sent.
							updateBasketRequestListener.lUpdateBasketJobsForWS = mUpdateBasketJobsProcessing;
							Activity currentActivity = mContext.getCurrentActivity();
							if (currentActivity instanceof CasinoFragmentActivity) {
								((CasinoFragmentActivity) currentActivity).getSpiceManager().execute(updateBasketRequest, updateBasketRequestListener);
							} else if (currentActivity instanceof CasinoActivity) {
								((CasinoActivity) currentActivity).getSpiceManager().execute(updateBasketRequest, updateBasketRequestListener);
							} else {
								Log.e(TAG, "Unknown class type, can't execute UpdateBasketRequest");
								// Without an activity the batch is merged back into the waiting
								// map, adding to quantities queued since. For example, processing
								// {A:2} and waiting {A:-1} give {A:1}. No message is posted here,
								// so the batch goes out with the next job.
								synchronized (mUpdateBasketJobsWaiting) {
									for (Map.Entry<String, Integer> jobEntry : mUpdateBasketJobsProcessing.entrySet()) {
										Integer waitingQty = mUpdateBasketJobsWaiting.get(jobEntry.getKey());
										mUpdateBasketJobsWaiting.put(jobEntry.getKey(), waitingQty != null ? waitingQty + jobEntry.getValue() : jobEntry.getValue());
									}
								}
								mContext.setSyncOngoing(false);
							}
						}

					} catch (Exception e) {
						// Other failures while building or sending are only logged; the batch
						// taken in this run is not restored.
						Log.e(TAG, "", e);
					}
				}
			}
		} catch (InterruptedException e) {
		}
	}

	/**
	 * Vide la liste des jobs en cours de traitement
	 */
	public void clearmUpdateBasketJobsProcessing() {
		// An in-flight update listener holds the same instance, so clearing it also leaves that
		// listener nothing to re-queue on failure.
		mUpdateBasketJobsProcessing.clear();
	}

	/**
	 * Setting a different id makes any queued or sleeping job, and any pending update success
	 * carrying another id, be skipped.
	 */
	public void setmUpdateBasketJobsWaitingLastJobId(Long mUpdateBasketJobsWaitingLastJobId) {
		this.mUpdateBasketJobsWaitingLastJobId = mUpdateBasketJobsWaitingLastJobId;
	}


	/**
	 * Entry point for a quantity change: qty is a delta added to any amount already queued for the
	 * same product, and the sync flag is raised before queuing.
	 */
	public void doUpdateBasket(String id, int qty) {

		if (mUpdateBasketJobsWaiting == null)
			mUpdateBasketJobsWaiting = new Hashtable<String, Integer>();
		mContext.setSyncOngoing(true);

		updateJobsWaitingMap(id, qty);
	}

	private void updateJobsWaitingMap(String id, int qty) {
		// Wall-clock milliseconds serve as the job id; every call posts exactly one message.
		final Long jobId = new Date().getTime();

		if (!StringUtils.isNullOrEmpty(id)) {
			// Deltas accumulate: +2 then -1 for product A before the batch leaves gives A:1 and a
			// single ProductPost.
			Integer currentQty = mUpdateBasketJobsWaiting.get(id);
			if (currentQty != null) {
				currentQty += qty;
			} else {
				currentQty = qty;
			}

			mUpdateBasketJobsWaiting.put(id, currentQty);
			// Only a named job updates the last id, which is what lets it win the debounce.
			mUpdateBasketJobsWaitingLastJobId = jobId;
		} else {
			mUpdateBasketJobsWaiting.put(null, 0);
		}

		// déclenchement du SyncBasket
		Message msg = mServiceHandler.obtainMessage();
		msg.obj = jobId;
		msg.what = SYNC_JOB;
		mServiceHandler.sendMessage(msg);
	}

	/**
	 * Re-queues a failed batch. Each entry passes through updateJobsWaitingMap and posts its own
	 * message, and the one recorded last sends the merged batch. An empty map changes nothing and
	 * leaves the flag lowered.
	 */
	private void doUpdateBasket(Map<String, Integer> mUpdateBasketJobsfailed) {

		if (mUpdateBasketJobsWaiting == null)
			mUpdateBasketJobsWaiting = new Hashtable<String, Integer>();
		if (!mUpdateBasketJobsfailed.isEmpty()) {
			mContext.setSyncOngoing(true);
		}
		Iterator<Map.Entry<String, Integer>> iterator = mUpdateBasketJobsfailed.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, Integer> jobEntry = iterator.next();
			String id = jobEntry.getKey();
			int qty = jobEntry.getValue();

			updateJobsWaitingMap(id, qty);
		}
	}

	/**
	 * Does nothing unless a sync is flagged. Otherwise it drops queued and in-flight batches and
	 * pending messages, and nulls the last id so that a sleeping job fails its recheck.
	 */
	public void doCancelCurrentSync() {
		if (mContext.isSyncOngoing()) {
			mUpdateBasketJobsWaiting.clear();
			mUpdateBasketJobsProcessing.clear();
			mServiceHandler.removeMessages(SYNC_JOB);
			mUpdateBasketJobsWaitingLastJobId = null;
			mContext.setSyncOngoing(false);
			mContext.setGetBasketSyncOngoing(false);
		}
	}

	/**
	 * Copy-on-write: a new list replaces the old one, so callbacks already iterating the previous
	 * snapshot are unaffected. References are weak and not de-duplicated, so a listener added
	 * twice is notified twice.
	 */
	public synchronized void doAddFinishedListener(SyncBasket.SyncBasketFinishedListener syncBasketFinishedListener) {
		WeakReference<SyncBasket.SyncBasketFinishedListener> ref = new WeakReference<SyncBasket.SyncBasketFinishedListener>(syncBasketFinishedListener);
		List<WeakReference<SyncBasket.SyncBasketFinishedListener>> list = new ArrayList<WeakReference<SyncBasket.SyncBasketFinishedListener>>(mSyncBasketFinishedListeners);
		list.add(ref);
		mSyncBasketFinishedListeners = Collections.unmodifiableList(list);
	}

	/**
	 * Removes only the first reference to this exact instance; cleared references stay in the list
	 * and are skipped when notifying.
	 */
	public synchronized void doRemoveSyncBasketFinishedListener(SyncBasket.SyncBasketFinishedListener syncBasketFinishedListener) {
		for (WeakReference<SyncBasket.SyncBasketFinishedListener> ref : mSyncBasketFinishedListeners) {
			SyncBasket.SyncBasketFinishedListener listener = ref.get();
			if (listener != null && listener == syncBasketFinishedListener) {
				List<WeakReference<SyncBasket.SyncBasketFinishedListener>> list = new ArrayList<WeakReference<SyncBasket.SyncBasketFinishedListener>>(mSyncBasketFinishedListeners);
				list.remove(ref);
				mSyncBasketFinishedListeners = Collections.unmodifiableList(list);
				break;
			}
		}
	}

	/**
	 * Ignored while a refresh is pending. The refresh goes through the same debounced queue with
	 * quantity 0, so it merges with product changes queued in the same window.
	 */
	public void doGetBasket() {
		if (!mContext.isGetBasketSyncOngoing()) {
			if (mUpdateBasketJobsWaiting == null) {
				mUpdateBasketJobsWaiting = new Hashtable<String, Integer>();
			}
			mContext.setSyncOngoing(true);
			mContext.setGetBasketSyncOngoing(true);
			updateJobsWaitingMap(GETBASKET_JOB, 0);
		}

	}

	// ///////////////////////////////////////////
	// Inner classes
	// ///////////////////////////////////////////

	public final class BasketRequestListener extends ShowAlertOnErrorRequestListener<Basket> {

		@Override
		protected Activity getActivity() {
			return mContext.getCurrentActivity();
		}

		@Override
		public void onRequestFailure(SpiceException spiceException) {
			// Failure clears both flags and shows an alert only when the basket fragment is
			// present in the current activity.
			mContext.setSyncOngoing(false);
			mContext.setGetBasketSyncOngoing(false);
			if (ToolBox.isCurrentActivity(mContext.getCurrentActivity())
					&& mContext.getCurrentActivity() instanceof FragmentActivity) {
				android.support.v4.app.Fragment basketFragment = ((FragmentActivity) mContext.getCurrentActivity()).getSupportFragmentManager()
						.findFragmentByTag(BasketFragment.TAG);
				if (basketFragment != null) {
					ToolBox.displayAlert(mContext.getCurrentActivity(), R.string.error_title, R.string.error_basket_synchronization);
				}
			}
		}

		@Override
		public void onRequestSuccess(final Basket basket) {
			mContext.setSyncOngoing(false);
			mContext.setGetBasketSyncOngoing(false);
			if (basket != null) {
				final Basket basketToSet = basket;
				if (basket.getLineItems() != null) {
					// The reversal is in place, so resetBasket later in this method and in the
					// posted runnable both receive the reversed list.
					Collections.reverse(basket.getLineItems()); // reverse contents of basket (show last basket additions on top of the list)
				}
				// The basket reset, persistence and completion broadcast run on the main looper.
				Handler handler = new Handler(Looper.getMainLooper());
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (mContext.getCurrentActivity() instanceof CasinoFragmentActivity) {
							// The server basket replaces the local one only when its store id
							// equals the local basket's store code; the persistent copy is updated
							// either way.
							if (LocalBasket.getInstance().getCodeMagasin() != null && basketToSet.getStoreId() != null && basketToSet.getStoreId().equals(LocalBasket.getInstance().getCodeMagasin())) {
								((CasinoFragmentActivity) mContext.getCurrentActivity()).getCasinoActivityContext().resetBasket(basketToSet);
							}
							((CasinoFragmentActivity) mContext.getCurrentActivity()).getCasinoActivityContext().updatePersistentBasket();
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction("fr.valtavik.mcasino.ACTION_SYNCBASKET_DONE");
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

							mContext.sendBroadcast(broadcastIntent);
						}
					}
				});
			}

			// One post is made per live listener; each one updates the persistent basket and then
			// notifies the listener.
			for (WeakReference<SyncBasket.SyncBasketFinishedListener> syncBasketFinishedListenerRef : mSyncBasketFinishedListeners) {
				final SyncBasket.SyncBasketFinishedListener listener = syncBasketFinishedListenerRef.get();
				if (listener != null) {
					Handler handler = new Handler(Looper.getMainLooper());
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (mContext.getCurrentActivity() instanceof ICasinoActivity) {
								((ICasinoActivity) mContext.getCurrentActivity()).getCasinoActivityContext().updatePersistentBasket();
							}
							listener.onSyncBasketFinished();
						}
					});
				}
			}

			if (basket == null) {
				Log.e(TAG, "WS sent invalid data. cannot read it");
			} else {
				// A basket with a store id is reset, when stores match, and persisted right away
				// through the current activity's context, before the posted runnables run. A
				// basket without a store id makes the current CasinoFragmentActivity refresh the
				// user and initialise the basket instead.
				if (ToolBox.isNotNullOrEmpty(basket.getStoreId())) {

					CasinoActivityContext mCasinoContext = null;
					if (mContext.getCurrentActivity() != null && mContext.getCurrentActivity() instanceof CasinoFragmentActivity) {
						mCasinoContext = ((CasinoFragmentActivity) mContext.getCurrentActivity()).getCasinoActivityContext();
					} else if (mContext.getCurrentActivity() != null && mContext.getCurrentActivity() instanceof CasinoActivity) {
						mCasinoContext = ((CasinoActivity) mContext.getCurrentActivity()).getCasinoActivityContext();
					}
					if (mCasinoContext != null) {
						if (LocalBasket.getInstance().getCodeMagasin() != null && basket.getStoreId() != null && basket.getStoreId().equals(LocalBasket.getInstance().getCodeMagasin())) {
							mCasinoContext.resetBasket(basket);
						}
						mCasinoContext.updatePersistentBasket();
					} else if (getActivity() instanceof CasinoFragmentActivity) {
						((CasinoFragmentActivity) getActivity()).getCasinoActivityContext().resetBasket(basket);
						((CasinoFragmentActivity) getActivity()).getCasinoActivityContext().updatePersistentBasket();
					}

				} else {
					if (getActivity() instanceof CasinoFragmentActivity) {
						((CasinoFragmentActivity) getActivity()).updateUserAndInitBasket();
					}
				}
			}
		}
	}

	public final class UpdateBasketRequestListener extends ShowAlertOnErrorRequestListener<Basket> {

		/**
		 * Job id current when the request was sent; compared with the last job id when the
		 * response succeeds.
		 */
		Long lCurrentJobIdForWS;

		/**
		 * Batch sent by this request, given back to the waiting list if the request fails.
		 */
		Map<String, Integer> lUpdateBasketJobsForWS;

		public UpdateBasketRequestListener(Long currentJobIdForWS) {
			lCurrentJobIdForWS = currentJobIdForWS;
		}

		@Override
		protected Activity getActivity() {
			return mContext.getCurrentActivity();
		}

		@Override
		public void onRequestFailure(SpiceException spiceException) {
			// on annonce la fin de la sync même si elle n'a pas abouti, puis on relance les jobs en échec

			mContext.setSyncOngoing(false);
			mContext.setGetBasketSyncOngoing(false);

			// Falls back to the current processing map when no batch was attached. The flags are
			// cleared first, and the re-queue raises the sync flag again when the batch has
			// entries.
			doUpdateBasket(lUpdateBasketJobsForWS != null ? lUpdateBasketJobsForWS : mUpdateBasketJobsProcessing);

		}

		@Override
		public void onRequestSuccess(final Basket basket) {
			// on annonce la fin de la sync
			mContext.setSyncOngoing(false);
			// Both flags are cleared even when the response is then ignored as stale.
			mContext.setGetBasketSyncOngoing(false);

			// si un nouveau job a été déclenché entre temps, on ne traite pas la suite
			// de la méthode
			if (mUpdateBasketJobsWaitingLastJobId == lCurrentJobIdForWS) {

				// on met à jour le panier local
				if (basket != null) {
					final Basket basketToSet = basket;
					if (basket.getLineItems() != null) {
						Collections.reverse(basket.getLineItems()); // reverse contents of basket (show last basket additions on top of the list)
					}
					Handler handler = new Handler(Looper.getMainLooper());
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (mContext.getCurrentActivity() instanceof ICasinoActivity) {

								// on ne remplace le panier que s'il correspond au magasin courant
								if (LocalBasket.getInstance() != null && !TextUtils.isEmpty(LocalBasket.getInstance().getCodeMagasin())){
									if (basketToSet != null && !TextUtils.isEmpty(basketToSet.getStoreId())){
										String mCurrentCodeMagasin = LocalBasket.getInstance().getCodeMagasin();
										if (basketToSet.getStoreId().equals(mCurrentCodeMagasin)){
											((ICasinoActivity) mContext.getCurrentActivity()).getCasinoActivityContext().resetBasket(basketToSet);
										}
									}
								}

								((ICasinoActivity) mContext.getCurrentActivity()).getCasinoActivityContext().updatePersistentBasket();
							}
							// Unlike the fetch path, the broadcast goes out even when the current
							// activity is not an ICasinoActivity.
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction("fr.valtavik.mcasino.ACTION_SYNCBASKET_DONE");
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

							mContext.sendBroadcast(broadcastIntent);
						}
					});
				}

				// The list read here is an immutable snapshot, so concurrent adds or removes don't
				// disturb the loop; each live listener gets its own main-thread post that persists
				// and then notifies.
				for (WeakReference<SyncBasket.SyncBasketFinishedListener> syncBasketFinishedListenerRef : mSyncBasketFinishedListeners) {
					final SyncBasket.SyncBasketFinishedListener listener = syncBasketFinishedListenerRef.get();
					if (listener != null) {
						Handler handler = new Handler(Looper.getMainLooper());
						handler.post(new Runnable() {
							@Override
							public void run() {
								if (mContext.getCurrentActivity() instanceof ICasinoActivity) {
									((ICasinoActivity) mContext.getCurrentActivity()).getCasinoActivityContext().updatePersistentBasket();
								}
								listener.onSyncBasketFinished();
							}
						});
					}
				}
			}
		}
	}
}
