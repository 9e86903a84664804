/*
 * Robolectric tests of the stage list activity, reached the way a user gets there: from the title,
 * through its entries and its warning dialog. Static helpers open the list, press dialog buttons,
 * fake the surface coming up, select rows and read private fields by reflection, and MyGameTest
 * reuses them. Preview games run on their own threads, so the tests poll with sleeps and find
 * runner threads by their stack traces, and the @After hook clears isAttached on the menu's
 * runner.
 */
package jp.calverix.danhaku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.calverix.danhaku.game.GameRunner;
import jp.calverix.danhaku.game.MyBullet;
import jp.co.imobile.sdkads.android.ImobileSdkAd;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSurfaceView;

/** The stage list: opening it, selecting and previewing a stage, deleting records, the ads. */
@RunWith(RobolectricTestRunner.class)
public class MenuActTest {
	private ActivityController<MenuAct> menu;

	@After
	public void stopPreview() throws Exception {
		if (menu != null) {
			((GameRunner) field(menu.get(), "gr")).isAttached = false;
		}
	}

	static Object field(Object o, String name) throws Exception {
		// getDeclaredField sees only the object's own class, so a field inherited from a
		// superclass throws NoSuchFieldException.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/** Opens the list from the title's entry, through the warning's OK for start2. */
	static ActivityController<MenuAct> open(int entry) {
		TitleAct title = Robolectric.buildActivity(TitleAct.class).setup().get();
		title.findViewById(entry).performClick();
		if (entry == R.id.start2) {
			button(AlertDialog.BUTTON_POSITIVE);
		}
		// The menu is built from the intent the title started, so it gets the same extras a real
		// start would.
		return Robolectric.buildActivity(MenuAct.class, shadowOf(title).getNextStartedActivity()).setup();
	}

	static void button(int which) {
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(which).performClick();
		// Idling runs whatever the click posted to the main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** What the host does once the view's surface exists. */
	static void showSurface(View v, int w, int h) {
		ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(v)).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback cb : holder.getCallbacks()) {
			// Created then changed, in that order, for every registered callback, so MySurface
			// records w and h before any frame.
			cb.surfaceCreated(holder);
			cb.surfaceChanged(holder, PixelFormat.RGBA_8888, w, h);
		}
	}

	static List<String> names(ListView lv) {
		List<String> l = new ArrayList<String>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			l.add(lv.getAdapter().getItem(i).toString());
		}
		return l;
	}

	static void select(MenuAct m, String name) {
		ListView lv = m.findViewById(R.id.listView1);
		int pos = names(lv).indexOf(name);
		// The name must be in the list; the click goes through the adapter's own row view, as a
		// tap would.
		lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, pos);
	}

	/** The threads that run a GameRunner. */
	private static List<Thread> games() {
		List<Thread> l = new ArrayList<Thread>();
		for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
			for (StackTraceElement s : e.getValue()) {
				// A live thread counts if GameRunner.run appears anywhere on its stack.
				if (s.getClassName().equals(GameRunner.class.getName()) && s.getMethodName().equals("run") && e.getKey().isAlive()) {
					l.add(e.getKey());
					break;
				}
			}
		}
		return l;
	}

	static String text(MenuAct m, int id) {
		return ((TextView) m.findViewById(id)).getText().toString();
	}

	private static SQManager records() {
		return new SQManager(RuntimeEnvironment.getApplication());
	}

	@Test
	public void exhibitionListsItsPatternsWithRecordsAndTotal() {
		// Only the exhibition record counts toward the total; the wild.bml record belongs to the
		// other list.
		records().add("bml/exhibition/laser.bml", 450, 450);
		records().add("bml/wild.bml", 500, 500);
		menu = open(R.id.start1);
		ListView lv = menu.get().findViewById(R.id.listView1);
		assertEquals("[aim, laser, spiral]", names(lv).toString());
		// Only the stage with a record shows Clear! and filled stars.
		String[] clear = {"New!", "Clear!", "New!"};
		String[] stars = {"☆☆☆", "★★☆", "☆☆☆"};
		for (int i = 0; i < 3; i++) {
			View row = lv.getAdapter().getView(i, null, lv);
			assertEquals(names(lv).get(i), ((TextView) row.findViewById(R.id.textBmlName)).getText().toString());
			assertEquals(clear[i], ((TextView) row.findViewById(R.id.textClear)).getText().toString());
			assertEquals(stars[i], ((TextView) row.findViewById(R.id.textStars)).getText().toString());
			assertNotNull(((ImageView) row.findViewById(R.id.imageView1)).getDrawable());
		}
		assertEquals("450.00", text(menu.get(), R.id.TextView01));
	}

	@Test
	public void unadjustedListAsksFirstAndShowsItsOwnFilesOnly() {
		TitleAct title = Robolectric.buildActivity(TitleAct.class).setup().get();
		title.findViewById(R.id.start2).performClick();
		// Declining the warning starts nothing.
		button(AlertDialog.BUTTON_NEGATIVE);
		assertNull(shadowOf(title).getNextStartedActivity());

		menu = open(R.id.start2);
		ListView lv = menu.get().findViewById(R.id.listView1);
		assertEquals("[wild]", names(lv).toString());
		// With no records the total shows -.
		assertEquals("-", text(menu.get(), R.id.TextView01));
	}

	@Test
	public void selectingShowsTheRecordAndRunsThePreview() throws Exception {
		records().add("bml/exhibition/laser.bml", 320, 320);
		records().add("bml/exhibition/laser.bml", 280, 280);
		menu = open(R.id.start1);
		MenuAct m = menu.get();
		SVGameMain sv = m.findViewById(R.id.sVGameMain1);
		showSurface(sv, 480, 561);
		select(m, "laser");
		// The best of the two records is 320, the count is 2, and the mean is (320 + 280) / 2 =
		// 300.
		assertEquals("★☆☆ 320.00", text(m, R.id.textView1));
		assertEquals("2", text(m, R.id.textView2));
		assertEquals("300.00", text(m, R.id.textView3));
		// The shown path drops the bml/ prefix and the .bml suffix.
		assertEquals("exhibition/laser", text(m, R.id.textView4));

		GameRunner gr = (GameRunner) field(m, "gr");
		assertFalse(gr.hasPlayer());
		MyBullet laser = null;
		// Polls up to 100 × 50 ms = 5 s for a laser list whose head has at least two nodes after
		// it, and takes the first of them.
		for (int i = 0; i < 100 && laser == null; i++) {
			Thread.sleep(50);
			for (MyBullet head : gr.topLaser) {
				laser = head.next != null && head.next.next != null ? head.next : laser;
			}
		}
		assertNotNull(laser);
		float y = laser.y;
		Thread.sleep(200);
		assertTrue(laser.y != y);
		// back from the settings: the preview starts again, and the one before it has stopped
		Thread preview = (Thread) field(m, "thGame");
		// A pause and resume must end the old preview thread and start a new one.
		menu.pause().resume();
		assertFalse(preview.isAlive());
		assertTrue(((Thread) field(m, "thGame")).isAlive());
		// a selection made while the last one still loads: one preview runs
		List<Thread> before = games();
		// While this thread holds the activity's lock, any MenuAct code that locks the activity
		// waits, so both selections are made before it runs.
		synchronized (m) {
			select(m, "aim");
			preview = (Thread) field(m, "thLoading");
			select(m, "spiral");
		}
		// Both loads are joined, then 200 ms lets their runners start; exactly one new runner
		// thread must remain.
		preview.join();
		((Thread) field(m, "thLoading")).join();
		Thread.sleep(200);
		List<Thread> after = games();
		after.removeAll(before);
		assertEquals(1, after.size());
		// a frame of it drawn, once the preview has stopped
		gr.isAttached = false;
		((Thread) field(m, "thGame")).join(2000);
		// The frame is drawn on a bitmap-backed canvas after the runner thread is joined, so
		// drawing does not race it; the check is only that this doesn't throw.
		sv.doDraw(new Canvas(Bitmap.createBitmap(480, 561, Bitmap.Config.ARGB_8888)));
	}

	@Test
	public void deletingRecordsKeepsEveryScreenWorking() {
		records().add("bml/exhibition/aim.bml", 350, 350);
		records().add("bml/exhibition/laser.bml", 420, 420);
		menu = open(R.id.start1);
		MenuAct m = menu.get();
		showSurface(m.findViewById(R.id.sVGameMain1), 480, 561);
		select(m, "aim");
		shadowOf(m).clickMenuItem(R.id.delete);
		button(AlertDialog.BUTTON_POSITIVE);
		// Delete clears only the selected stage: entry 3 of its scores falls to 0, while the other
		// stage keeps 1.
		assertEquals(0, records().getScores("bml/exhibition/aim.bml")[3], 0);
		assertEquals(1, records().getScores("bml/exhibition/laser.bml")[3], 0);
		assertEquals("0.00", text(m, R.id.textView1));

		shadowOf(m).clickMenuItem(R.id.deleteall);
		button(AlertDialog.BUTTON_POSITIVE);
		assertEquals(0, records().getScores("bml/exhibition/laser.bml")[3], 0);
		// back from the settings: the menu resumes on the emptied table
		menu.pause().resume();
		assertEquals("0.00", text(m, R.id.TextView01));
		shadowOf(m).clickMenuItem(R.id.delete);
		button(AlertDialog.BUTTON_POSITIVE);
		// No assertion here: the test fails only if the delete on an emptied table or the title's
		// ranking button throws.
		Robolectric.buildActivity(TitleAct.class).setup().get().findViewById(R.id.rankbtn).performClick();
	}

	@Test
	public void menuStartsStopsAndReleasesTheAds() {
		menu = open(R.id.start1);
		// The ad SDK's recorded state follows the menu's life: started once set up, stopped on
		// pause, released on destroy.
		assertEquals("started", ImobileSdkAd.state);
		menu.pause();
		assertEquals("stopped", ImobileSdkAd.state);
		menu.stop().destroy();
		assertEquals("released", ImobileSdkAd.state);
	}
}
