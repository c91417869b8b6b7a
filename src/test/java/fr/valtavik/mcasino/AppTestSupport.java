/*
 * Simulates one app process for Robolectric tests: a task of activity controllers and a map of
 * started services, both held in statics shared by every helper. Each open pushes a controller and
 * moves the one below it through pause and stop (and destroy if it is finishing), then republishes
 * the running tasks; close, closeAll and back pop controllers from the top. runUntil is the only
 * pump: it advances the main looper by the real time that has elapsed and delivers any queued
 * service starts. next, waitFor and runFor are conditions run on it. start must come before any
 * other call in a test and stop after, because the backend port, the bound service and the image
 * loader belong to one test.
 */
package fr.valtavik.mcasino;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import fr.valtavik.mcasino.activity.home.HomeScreenActivity;
import fr.valtavik.mcasino.activity.parent.CasinoFragmentActivity;
import fr.valtavik.mcasino.maps.StoreLocatorContext;
import fr.valtavik.mcasino.model.LocalBasket;
import fr.valtavik.mcasino.sync.SyncManager;
import fr.valtavik.mcasino.utils.PreferenceHelper;
import fr.valtavik.mcasino.webservice.CasinoSpiceService;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.shop.ShopBackend;

/**
 * What the tests that run the app as Android runs it share (and AppStart, the README's start command).
 * Per test: start() in @Before (shop backend stand-in on its port, spice service bound, the statics the app
 * keeps between tests reset), stop() in @After. launch() builds the manifest's launcher activity, open() a
 * screen the app opens itself, follow()/next() the activity the app started (a small task stack: the one below
 * is paused, stopped, destroyed when it finished; CLEAR_TOP clears), back() the one below a finished screen, with
 * its result when it asked for one. runUntil()/waitFor() run the main looper,
 * its clock keeping pace with real time so the app's timers run as on a device, until a condition holds;
 * tap() touches a view by id or text; texts() lists what a screen shows.
 */
public final class AppTestSupport {

	/**
	 * Public so tests can reach the backend; null from stop until the next start.
	 */
	public static ShopBackend backend;
	/**
	 * Index 0 is the task's base activity and the last entry is the screen on top; only open, back
	 * and close change it.
	 */
	private static final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	/**
	 * Keyed by service class name, so a later start of the same service reuses the instance
	 * already created.
	 */
	private static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();

	private AppTestSupport() {
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	public static void start() throws IOException {
		backend = ShopBackend.start(ShopBackend.PORT);
		// Cleared here too, so a test never meets controllers left by an earlier test whose stop
		// did not complete.
		stack.clear();
		services.clear();
		Application app = app();
		shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false); // as on Android
		// Binding to CasinoSpiceService hands back the binder of a service built here, so the
		// app's bind call gets a connection.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CasinoSpiceService.class),
				Robolectric.setupService(CasinoSpiceService.class).onBind(new Intent(app, CasinoSpiceService.class)));
		resetStatics();
	}

	/** The first-run setup done, and home's stores refreshed today: no store request of its own outlives a test. */
	public static void setUpAndStoresRefreshedToday() {
		PreferenceHelper.setSetupDone(true);
		PreferenceHelper.setDBSaveDateGetStores();
		PreferenceHelper.setDBSaveDateGetStoresNewDRV();
		PreferenceHelper.setDBSaveDateGetStoresNewLAD();
	}

	public static void stop() {
		try {
			// Activities are closed first, then services are destroyed, the reverse of the order
			// in which they came up.
			closeAll();
			services.values().forEach(ServiceController::destroy);
			services.clear();
			if (ImageLoader.getInstance().isInited()) {
				ImageLoader.getInstance().destroy(); // set up again with the next test's application
			}
		} finally {
			// The backend is stopped in finally, so the port is released even when closing the
			// screens throws.
			if (backend != null) { // always free the port for the next test
				backend.stop();
				backend = null;
			}
		}
	}

	/**
	 * The app's statics outlive a Robolectric test (one JVM): point PreferenceHelper at this test's
	 * application and give the others their first values. Add a line for each new static a test meets.
	 */
	public static void resetStatics() {
		set(PreferenceHelper.class, "preferences", app().getSharedPreferences("mCasino", Context.MODE_PRIVATE));
		// Every name must match a static field of that class exactly, or set throws an
		// IllegalStateException.
		for (String f : new String[] {"loyaltyCardInfo", "casinoUser", "favoriteStore", "mCommerceStore"}) {
			set(PreferenceHelper.class, f, null);
		}
		set(PreferenceHelper.class, "isAppRestarted", false);
		for (String f : new String[] {"startupJsonObject", "waitingProgressBar", "MCCOptin"}) {
			set(MCasinoApplication.class, f, null);
		}
		for (String f : new String[] {"forceUpdateUserAndInitBasket", "askUserToLoginAndInitBasket",
				"isForceUpdateUserAndInitBasketInProgress", "isUpdatingUserData"}) {
			set(MCasinoApplication.class, f, false);
		}
		set(MCasinoApplication.class, "versionCheckerMsg", -1);
		// Emptied in place rather than replaced, so its reference is kept.
		MCasinoApplication.applicationTypes.clear();
		set(CasinoFragmentActivity.class, "mSelectedItem", -1);
		set(CasinoFragmentActivity.class, "INITBASKET_RETRY_ATTEMPT", 0);
		for (String f : new String[] {"mIntentToStart", "mBackgroundTile", "mUrlScanExpress"}) {
			set(CasinoFragmentActivity.class, f, null);
		}
		set(HomeScreenActivity.class, "adUrl", null);
		set(LocalBasket.class, "mLocalBasketSingleton", null);
		set(StoreLocatorContext.class, "instance", null);
		set(SyncManager.class, "SyncManagerSingleton", null);
		MCasinoApplication.isEcoPreferences = true;
	}

	/**
	 * Writes a static field by name, whatever its visibility; the null target means only static
	 * fields work. A missing field becomes an IllegalStateException, while a value of the wrong
	 * type throws IllegalArgumentException unwrapped.
	 */
	private static void set(Class<?> type, String name, Object value) {
		try {
			Field field = type.getDeclaredField(name);
			field.setAccessible(true);
			field.set(null, value);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Starts the app from its launcher intent, as the home screen of the device does. */
	public static Activity launch() {
		// The package manager resolves the manifest's launcher activity into an explicit intent;
		// with no such activity the intent is null and open fails on it.
		Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		return open(launcher);
	}

	/** The activity on top of the stack. */
	public static Activity current() {
		// Null on an empty stack, so tap, waitFor and similar calls throw a NullPointerException
		// when no screen is open.
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	/**
	 * Builds the activity of the next intent the app started and returns it; null when there is none,
	 * or when it goes outside the app (then it is printed).
	 */
	public static Activity follow() {
		// getNextStartedActivity consumes the intent, so each started activity is followed at most
		// once.
		Intent intent = shadowOf(app()).getNextStartedActivity();
		if (intent == null) {
			return null;
		}
		// Intents that resolve to nothing, or to another package, are printed and dropped without
		// changing the stack.
		ComponentName target = intent.resolveActivity(app().getPackageManager());
		if (target == null || !target.getPackageName().equals(app().getPackageName())) {
			System.out.println("[app] leaves the app: " + intent);
			return null;
		}
		// requestCode reads the queue of the activity now on top, so it has to run before open
		// pushes the new controller.
		return open(intent.setComponent(target), requestCode(intent));
	}

	/** The request code the app started this intent with (startActivityForResult), else -1. */
	private static int requestCode(Intent intent) {
		ShadowActivity.IntentForResult started;
		// Drains the top activity's for-result queue until it reaches this very Intent object
		// (compared by ==). Entries before it are discarded; if nothing matches, the whole queue
		// is consumed and the result is -1.
		while (current() != null && (started = shadowOf(current()).getNextStartedActivityForResult()) != null) {
			if (started.intent == intent) {
				return started.requestCode;
			}
		}
		return -1;
	}

	/** Runs the main looper until the app has started an activity, then follows it. */
	public static Activity next() {
		// peek leaves the intent queued, so follow can still take it.
		runUntil(() -> shadowOf(app()).peekNextStartedActivity() != null);
		return follow();
	}

	/** Opens a screen of the app as the app itself opens it (an explicit intent). */
	public static Activity open(Class<? extends Activity> screen) {
		return open(new Intent(app(), screen));
	}

	public static Activity open(Intent intent) {
		return open(intent, -1);
	}

	@SuppressWarnings("unchecked")
	private static Activity open(Intent intent, int requestCode) {
		Class<? extends Activity> type;
		try {
			// Only explicit intents work: without a component, getComponent is null and this line
			// throws.
			type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
		// With CLEAR_TOP, finds the lowest unfinished instance of the same class and closes it
		// along with everything above it. For example, opening Home into [Home, List, Detail]
		// closes Detail, List and Home, then builds a new Home on an empty stack.
		if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
			for (int i = 0; i < stack.size(); i++) {
				if (stack.get(i).get().getClass() == type && !stack.get(i).get().isFinishing()) {
					while (stack.size() > i) {
						close(stack.remove(stack.size() - 1));
					}
					break;
				}
			}
		}
		ActivityController<? extends Activity> below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
		if (below != null && !below.get().isDestroyed()) {
			// The screen below is paused before the new one is created, then stopped after it is
			// resumed, in the order Android uses.
			below.pause();
		}
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
		// The calling activity is set only when there is a starter and a request code of 0 or
		// more; back() later uses it to decide whether to deliver a result.
		if (below != null && requestCode >= 0) {
			shadowOf(controller.get()).setCallingActivity(below.get().getComponentName()); // started for a result
		}
		controller.setup();
		stack.add(controller);
		if (below != null && !below.get().isDestroyed()) {
			below.stop();
			// A screen that finished before starting the next one is destroyed and removed, so
			// back() never returns to it.
			if (below.get().isFinishing()) {
				below.destroy();
				stack.remove(below);
			}
		}
		tasks();
		return controller.get();
	}

	/** What ActivityManager.getRunningTasks answers, as on a device: the app's task (the stack above), then the launcher's. */
	private static void tasks() {
		// The app's task is listed first and the launcher's second; on an empty stack only the
		// launcher's task remains.
		List<ActivityManager.RunningTaskInfo> tasks = new ArrayList<>();
		if (!stack.isEmpty()) {
			ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
			task.baseActivity = stack.get(0).get().getComponentName();
			task.topActivity = stack.get(stack.size() - 1).get().getComponentName();
			task.numActivities = stack.size();
			tasks.add(task);
		}
		ActivityManager.RunningTaskInfo launcher = new ActivityManager.RunningTaskInfo();
		launcher.baseActivity = new ComponentName("com.android.launcher3", "com.android.launcher3.Launcher");
		launcher.topActivity = launcher.baseActivity;
		launcher.numActivities = 1;
		tasks.add(launcher);
		shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(tasks);
	}

	/**
	 * Back to the screen below once the one on top has finished; that screen first gets the result
	 * when it had started the other for one (onActivityResult before onResume, as on Android).
	 */
	public static Activity back() {
		// Needs at least two screens on the stack, or getting the one below throws
		// IndexOutOfBoundsException. The top is popped whether or not it finished.
		ActivityController<? extends Activity> top = stack.remove(stack.size() - 1);
		ActivityController<? extends Activity> below = stack.get(stack.size() - 1);
		Activity finished = top.pause().get();
		// The screen below restarts and receives the result before it resumes; the screen that was
		// on top is stopped and destroyed only after that.
		below.restart();
		if (finished.getCallingActivity() != null) {
			shadowOf(below.get()).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
					shadowOf(finished).getResultIntent());
		}
		below.resume();
		top.stop().destroy();
		return below.get();
	}

	/** Finishes and destroys every activity of the task (back to the device's home screen). */
	public static void closeAll() {
		while (!stack.isEmpty()) {
			close(stack.remove(stack.size() - 1));
		}
	}

	private static void close(ActivityController<? extends Activity> controller) {
		// A controller already destroyed is only removed, but the tasks are republished either
		// way.
		if (!controller.get().isDestroyed()) {
			controller.get().finish();
			controller.pause().stop().destroy();
		}
		tasks();
	}

	/**
	 * Runs the main looper until the condition holds, its clock following real time (timers, delayed
	 * posts), while the app's background work (requests, AsyncTasks) runs; fails after 20 s.
	 */
	public static void runUntil(BooleanSupplier condition) {
		// App time is aimed at the uptime at entry plus the real time elapsed. For example, entry
		// at 1000 with 300 ms elapsed and uptime at 1200 gives idleFor(100). Math.max keeps the
		// step from going negative when the looper has run ahead.
		long start = System.currentTimeMillis();
		long clock = SystemClock.uptimeMillis();
		while (!condition.getAsBoolean()) {
			long elapsed = System.currentTimeMillis() - start;
			// The condition is tested before each step, so one already true returns without
			// running the looper.
			if (elapsed > 20000) {
				throw new AssertionError("the app did not get there within 20 s, on " + screen());
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(0, clock + elapsed - SystemClock.uptimeMillis())));
			// Services started by code that ran during this idle are delivered in the same round.
			startServices();
			try {
				// The short sleep lets background threads (requests, AsyncTasks) make progress and
				// keeps the loop from spinning.
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** Hands each intent the app started a service with to that service (created once, kept running), as Android does. */
	@SuppressWarnings("unchecked")
	private static void startServices() {
		Intent intent;
		while ((intent = shadowOf(app()).getNextStartedService()) != null) {
			String name = intent.getComponent().getClassName();
			ServiceController<? extends Service> service = services.get(name);
			if (service == null) {
				try {
					// create runs once per class; every start, including the first, then goes
					// through startCommand on that same instance with the new intent.
					service = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
				} catch (ClassNotFoundException e) {
					throw new IllegalStateException(e);
				}
				services.put(name, service);
			}
			service.withIntent(intent).startCommand(0, services.size());
		}
	}

	/** Runs the main looper until the current screen shows the view of this id. */
	public static void waitFor(int id) {
		// isShown requires the view and all its ancestors to be visible and attached, so a view
		// that exists but is hidden keeps the wait going.
		runUntil(() -> current().findViewById(id) != null && current().findViewById(id).isShown());
	}

	/** Runs the main looper until the current screen shows this text. */
	public static void waitFor(String text) {
		// List.contains matches a whole text exactly, not a part of one.
		runUntil(() -> texts(current().getWindow().getDecorView()).contains(text));
	}

	/** Taps the view of this id on the current screen. */
	public static void tap(int id) {
		current().findViewById(id).performClick();
	}

	/** Taps the shown view with this text on the current screen (its first clickable ancestor takes the touch). */
	public static void tap(String text) {
		for (TextView view : shown(current().getWindow().getDecorView(), new ArrayList<>())) {
			// contentEquals compares characters, so styled text matches too; the first match in
			// depth-first order wins.
			if (text.contentEquals(view.getText())) {
				View target = view;
				// Climbs until it reaches a clickable view or the root, whose parent is not a
				// View; with no clickable ancestor, the root gets the click.
				while (!target.isClickable() && target.getParent() instanceof View) {
					target = (View) target.getParent();
				}
				target.performClick();
				return;
			}
		}
		throw new AssertionError("no \"" + text + "\" on " + screen());
	}

	/** Runs the main looper for the given real (and app clock) time. */
	public static void runFor(long millis) {
		long end = System.currentTimeMillis() + millis;
		// Runs through runUntil, so its 20 s limit applies: runFor(25000) throws once more than 20
		// s have passed.
		runUntil(() -> System.currentTimeMillis() >= end);
	}

	/** The texts shown: of every shown TextView (labels, buttons, fields) its text, else its hint. */
	public static List<String> texts(View root) {
		List<String> texts = new ArrayList<>();
		for (TextView view : shown(root, new ArrayList<>())) {
			// An empty text falls back to the hint; a view whose text is empty and whose hint is
			// null or empty adds nothing.
			CharSequence text = view.getText().length() > 0 ? view.getText() : view.getHint();
			if (text != null && text.length() > 0) {
				texts.add(text.toString());
			}
		}
		return texts;
	}

	private static List<TextView> shown(View view, List<TextView> found) {
		// Walks depth-first, a view before its children; the children of a group that is not shown
		// are skipped.
		if (view.isShown() && view instanceof TextView) {
			found.add((TextView) view);
		}
		for (int i = 0; view.isShown() && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			shown(((ViewGroup) view).getChildAt(i), found);
		}
		return found;
	}

	/** The current screen and its texts, the last toast and dialog, the activity started next, for failure messages. */
	public static String screen() {
		// Null-safe when no screen is open, so it can build failure messages at any point in a
		// test.
		Activity current = current();
		Dialog dialog = ShadowDialog.getLatestDialog();
		return (current == null ? "no screen" : current.getClass().getSimpleName() + " " + texts(current.getWindow().getDecorView()))
				+ ", last toast: " + ShadowToast.getTextOfLatestToast()
				+ ", last dialog: " + (dialog == null ? null : dialog.getClass().getSimpleName() + (dialog.isShowing() ? " shown" : " closed"))
				+ ", started next: " + shadowOf(app()).peekNextStartedActivity();
	}
}
