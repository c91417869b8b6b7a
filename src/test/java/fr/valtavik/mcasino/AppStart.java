/*
 * Drives the app through a scripted first run and then a second launch, capturing every screen
 * reached. The test method alternates launches, follow-ups and taps, and each step ends in show().
 * show() lets the main looper run for 1.5 s of real and app time, prints the activity's texts and
 * any dialog still showing, then renders the window to a numbered PNG. setUp and tearDown wrap the
 * test in AppTestSupport's per-test start and stop.
 */
package fr.valtavik.mcasino;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start command (README "Start"): starts the shop backend stand-in and the app as Android does, and shows
 * each screen reached: its name and visible texts printed, a PNG under target/start/. A new install goes
 * through the first-run setup, tapping what a person would (skip the tutorial, no loyalty card, account later,
 * the store proposed); then the app is started again, set up.
 * mvn -q -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	/**
	 * Images written so far in this test; pre-incremented when naming, so the first file is
	 * "01-<screen>.png" and files sort in the order the screens appeared.
	 */
	private int shots;

	@Before
	public void setUp() throws IOException {
		AppTestSupport.start();
	}

	@After
	public void tearDown() {
		AppTestSupport.stop();
	}

	@Test
	public void start() throws IOException {
		System.out.println("---- a new install");
		// The launched screen must hand over to another screen twice on its own; each next() fails
		// with an AssertionError if no activity is started within 20 s.
		show(AppTestSupport.launch());
		show(AppTestSupport.next());
		show(AppTestSupport.next());
		// Each id must exist on the current screen, or findViewById returns null and the tap
		// throws a NullPointerException.
		tap(R.id.tutorial_ibt_close);
		tap(R.id.login_ask_fgt_bt_no);
		tap(R.id.login_ask_fgt_bt_no_later);
		tap(R.id.login_fgt_storechooser_btn_confirm);

		System.out.println("---- started again");
		// The task is emptied and the statics are reset, but preferences stay on the same
		// "mCasino" file, so the second launch sees only what the first run saved there.
		AppTestSupport.closeAll();
		AppTestSupport.resetStatics();
		show(AppTestSupport.launch());
		show(AppTestSupport.next());
	}

	private void tap(int id) throws IOException {
		AppTestSupport.tap(id);
		// follow() gives null when the tap started nothing or left the app, and then the screen
		// still on top is shown.
		Activity next = AppTestSupport.follow();
		show(next != null ? next : AppTestSupport.current());
	}

	private void show(Activity activity) throws IOException {
		AppTestSupport.runFor(1500);
		String name = activity.getClass().getSimpleName();
		// An activity that called finish during its own setup is reported by name only and is not
		// drawn.
		if (activity.isFinishing()) {
			System.out.println("== " + name + " (finished at once)");
			return;
		}
		View root = activity.getWindow().getDecorView();
		System.out.println("== " + name + ": " + String.join(" | ", AppTestSupport.texts(root)));
		// getShownDialogs returns every dialog shown during the test, so isShowing filters out
		// those already dismissed.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing()) {
				System.out.println("   over it, a dialog: " + String.join(" | ", AppTestSupport.texts(dialog.getWindow().getDecorView())));
			}
		}
		// The decor view is measured and laid out by hand at exactly 480x800, so the drawing has
		// bounds matching the bitmap.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/start");
		dir.mkdirs();
		// For example, a third screen named HomeScreenActivity is written as
		// target/start/03-HomeScreenActivity.png, replacing any file of that name.
		try (FileOutputStream out = new FileOutputStream(new File(dir, String.format("%02d-%s.png", ++shots, name)))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
